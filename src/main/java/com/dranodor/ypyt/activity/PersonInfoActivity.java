/*
 * Shows and edits the user's profile: first and last name, nickname, sex, email and avatar.
 * initViews fills the rows from the copy MyInfoUtil has stored, each row opens another screen for
 * result, and onActivityResult writes the returned value back into its row. Save first writes the
 * photo as a JPEG; with a file it fetches a token, uploads the photo to Qiniu and saves from the
 * upload callback, otherwise it saves at once. saveProfile copies the rows into myInfo and posts
 * clt-edit-myinfo, and parseData chains a success into a clt-myinfo reload that is stored locally
 * before the screen finishes.
 */
package com.dranodor.ypyt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ixrelor.im.database.KeyValueDBService;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseImageActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfo;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoUtil;
import com.dranodor.ypyt.network.httpmanager.responsedata.QiNiuTokenResponse;
import com.dranodor.ypyt.utils.BitmapUtil;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.ImageManager;
import com.dranodor.ypyt.utils.UploadResourceListener;
import com.dranodor.ypyt.widget.SingleSelectView;
import com.dranodor.ypyt.widget.cropview.CropActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class PersonInfoActivity extends BaseImageActivity implements UploadResourceListener,
		SingleSelectView.OnSelectedListener {

	/**
	 * myInfoPojo wraps myInfo; initViews and ensureMyInfo both leave myInfo non-null, falling back
	 * to empty objects when nothing is stored.
	 */
	private MyInfoPOJO myInfoPojo;
	private RelativeLayout picLayout, nicknameLayout, emailLayout, passwordLayout, sexLayout, firstNameLayout,
			lastNameLayout;
	/**
	 * Indices match the sex codes used by updateSex and initViews: 0 unknown, 1 male, 2 female.
	 */
	private String[] sexOptions = new String[] { "Unknown gender", "Male", "Female" };
	private RoundedImageView avatarView;
	private TextView sexText, nicknameText, emailText;
	private SingleSelectView sexSelector;
	private MyInfoUtil myInfoUtil;
	private MyInfo myInfo;
	private String email;
	private TextView firstNameText;
	private TextView lastNameText;
	/**
	 * Links the Save click to the async callbacks: it is set on Save, and the upload callback
	 * saves only while it is set, then clears it.
	 */
	private boolean saving = false;

	/**
	 * This class only reads pendingEmail and clears emailUpdated, when the email screen returns.
	 */
	public static boolean emailUpdated;

	public static String pendingEmail = "";

	/**
	 * Static, so the last returned value outlives this activity instance; nameResult is shared by
	 * the first-name and last-name rows.
	 */
	private static String nicknameResult = "";
	private static String nameResult = "";

	/**
	 * Holds the display URL after initViews but the uploaded key after an upload completes; only
	 * the key is written into myInfo.
	 */
	private String avatarUrl = "";

	public PersonInfoActivity() {
		KeyValueDBService.getInstance(context);
		new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// Messages do nothing unless a save is pending; in that case the profile is saved
				// and the flag cleared.
				if (!saving) {
					return false;
				}
				saveProfile();
				saving = false;
				return true;
			}
		});
	}

	/**
	 * myInfo must already be set, hence the ensureMyInfo calls before it. The name is stored as
	 * "first,last": a first name of "Ann" with an empty last name gives "Ann,", which initViews
	 * splits back into "Ann" and "".
	 */
	private void saveProfile() {
		String firstName = firstNameText.getText().toString().trim();
		String lastName = lastNameText.getText().toString().trim();
		firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
		lastName = TextUtils.isEmpty(lastName) ? "" : lastName;
		myInfo.setName(firstName + "," + lastName);
		updateSex();
		myInfo.setNickname(nicknameText.getText().toString().trim());
		updateMobile();
		postEditMyInfo();

	}

	/**
	 * Loads the stored profile only while myInfoPojo is still null, so repeated calls keep the
	 * edits already made in memory.
	 */
	private void ensureMyInfo() {
		if (myInfoPojo == null) {
			myInfoPojo = myInfoUtil.getMyInfo();
			if (myInfoPojo != null) {
				myInfo = myInfoPojo.getMyinfo();
				if (myInfo == null)
					myInfo = new MyInfo();

			} else {
				myInfoPojo = new MyInfoPOJO();
				myInfo = new MyInfo();
			}
		}
	}

	/**
	 * After a successful edit, fetches the profile again so the local copy matches the server. A
	 * failed edit posts nothing further and the screen stays open.
	 */
	private void reloadMyInfo(BaseResult result) {
		if (result.isResultSuccess()) {
			params = new HashMap<String, String>();
			post("clt-myinfo", true, true, MyInfoPOJO.class);
		}
	}

	/**
	 * 上传到七牛
	 */
	private void uploadAvatar(BaseResult result) {
		// The cast relies on parseData routing only the getQiNiuToken response here.
		QiNiuTokenResponse qiniu = (QiNiuTokenResponse) result;
		if (qiniu != null) {
			UploadManager um = new UploadManager();
			getPhotoBitmap();
			String path = getPhotoPath();
			// uid concatenated with the current time in milliseconds; for example, "42" at time
			// 123 gives "42123".
			final String keyname = uid + new Date().getTime();
			um.put(path, keyname, qiniu.getUploadToken(), new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
					if (key == keyname) {
						avatarUrl = key;
						if (!saving) {

						} else {
							ensureMyInfo();
							myInfo.setAvatar(avatarUrl);
							saveProfile();
							saving = false;
						}
					}
				}
			}, null);
		}
	}

	/**
	 * Stores the fresh profile locally, then closes the screen and shows the save-success toast; a
	 * failed reload leaves the screen open.
	 */
	private void onMyInfoLoaded(BaseResult result) {
		MyInfoPOJO data = (MyInfoPOJO) result;
		if (data.isResultSuccess()) {
			MyInfoUtil myInfoUtil = new MyInfoUtil(context);
			myInfoUtil.saveMyInfo(data);
			finish();
			Toast(getResources().getString(R.string.save_success));

		}
	}

	/**
	 * mobile is sent when one is stored; name, nickname and avatar only when non-empty, and the
	 * avatar also not when it is the text "null".
	 */
	private void postEditMyInfo() {
		// A fresh map per request keeps fields from an earlier post out of this one.
		params = new HashMap<String, String>();
		if (myInfo.getMobile() != null) {
			params.put("mobile", myInfo.getMobile());
		}
		if (!TextUtils.isEmpty(myInfo.getName())) {
			params.put("name", myInfo.getName());
		}
		if (!TextUtils.isEmpty(myInfo.getAvatar()) && !"null".equals(myInfo.getAvatar())) {
			params.put("avatar", myInfo.getAvatar());
		}
		if (!TextUtils.isEmpty(myInfo.getNickname())) {
			params.put("nickname", myInfo.getNickname());
		}
		// Sex is always sent, since the concatenated string is never empty.
		if (!TextUtils.isEmpty(myInfo.getSex() + "")) {
			params.put("sex", myInfo.getSex() + "");
		}
		post("clt-edit-myinfo", true, true, BaseResult.class);

	}

	private void updateMobile() {
		// The stored mobile is kept: this screen has no mobile row, and emailText shows the email
		// or its placeholder. An empty one, or one starting with 手, stays as it is too.
		String tempMobile = myInfo.getMobile();
		if (tempMobile == null || tempMobile.isEmpty() || tempMobile.trim().substring(0, 1).equals("手")) {
			tempMobile = myInfo.getMobile();
		}
		myInfo.setMobile(tempMobile);
	}

	private void updateSex() {
		// Maps the shown label back to its code: "Male" is 1, "Female" is 2, and anything else,
		// including "Unknown gender", is 0.
		int sex = (sexText.getText().toString().equals("Male")) ? 1
				: ((sexText.getText().toString().equals("Female")) ? 2 : 0);
		myInfo.setSex(sex);
	}

	@Override
	public void parseData(String resName, BaseResult result) {
		super.parseData(resName, result);
		// Each response name matches a name passed to post or get in this class; any other name is
		// left to the base class.
		if (resName.equals("clt-edit-myinfo")) {
			reloadMyInfo(result);
		} else if (resName.equals("clt-myinfo")) {
			onMyInfoLoaded(result);
		} else if (resName.equals("getQiNiuToken")) {
			uploadAvatar(result);
		}
	}

	@Override
	public void processResult(List<String> lstPath) {
	}

	public void initViews() {
		avatarView = findViewById(R.id.img_icon);
		firstNameText = findViewById(R.id.edt_first_name);
		lastNameText = findViewById(R.id.edt_last_name);
		emailText = findViewById(R.id.tv_email);
		sexText = findViewById(R.id.tv_sex);
		nicknameText = findViewById(R.id.tv_nickname);
		// Picking an option calls OnSelected, which copies the label into sexText for updateSex to
		// map back later.
		sexSelector = new SingleSelectView(context);
		sexSelector.setAdapter(sexOptions);
		sexSelector.setOnSelectedListener(this);
		expandViewTouchDelegate(avatarView, 50, 50, 500, 200);
		picLayout = findViewById(R.id.person_pic);
		nicknameLayout = findViewById(R.id.person_nickName);
		emailLayout = findViewById(R.id.person_email);
		passwordLayout = findViewById(R.id.person_phone_password);
		firstNameLayout = findViewById(R.id.person_first_name);
		lastNameLayout = findViewById(R.id.person_last_name);
		sexLayout = findViewById(R.id.person_sex);

		picLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		firstNameLayout.setOnClickListener(this);
		lastNameLayout.setOnClickListener(this);


		myInfoUtil = new MyInfoUtil(this);
		myInfoPojo = myInfoUtil.getMyInfo();
		if (myInfoPojo != null) {

			myInfo = myInfoPojo.getMyinfo();
			if (myInfo == null)
				myInfo = new MyInfo();
		} else {
			myInfoPojo = new MyInfoPOJO();
			myInfo = new MyInfo();
		}

		// A stored avatar starting with "/avatar" becomes the host URL followed by that path; one
		// containing "http" is used unchanged.
		if (!StringUtil.isBlank(myInfo.getAvatar()) && myInfo.getAvatar().startsWith("/avatar")) {
			avatarUrl = "http://static.app-host.example/" + myInfo.getAvatar();
		} else if (!StringUtil.isBlank(myInfo.getAvatar()) && myInfo.getAvatar().contains("http")) {
			avatarUrl = myInfo.getAvatar();
		} else {
			// Any other value is a path on the avatar host, so avatarUrl is never empty; the check
			// on the raw avatar below decides whether to load.
			avatarUrl = "http://static.app-host.example/" + myInfo.getAvatar();
		}
		if (!TextUtils.isEmpty(avatarUrl)) {
			if (!TextUtils.isEmpty(myInfo.getAvatar())) {
				ImageManager.loadImageByDefaultUserImage(avatarUrl, context, avatarView);
			}
		}
		String firstName = null;
		String lastName = null;
		if (!TextUtils.isEmpty(myInfo.getName())) {
			// String.split drops trailing empty parts: "Ann," gives one part, so the last name is
			// "", while ",Lee" gives two parts with an empty first name. A name that splits into
			// three or more parts fills neither row.
			String[] names = myInfo.getName().split(",");
			if (names.length == 1) {
				firstName = names[0];
				lastName = "";
			} else if (names.length == 2) {
				firstName = names[0];
				lastName = names[1];
			}
		}
		// An empty part leaves the layout's text in place rather than setting it.
		if (!TextUtils.isEmpty(firstName)) {
			firstNameText.setText(firstName);
		}
		if (!TextUtils.isEmpty(lastName)) {
			lastNameText.setText(lastName);
		}

		String nickname = myInfo.getNickname();
		nicknameText.setText(nickname);
		int sex = myInfo.getSex();

		// Any code other than 0 or 1 shows as female.
		if (sex == 0) {
			sexText.setText("Unknown gender");
			sexSelector.setCurrentItem(0);
		} else if (sex == 1) {
			sexText.setText("Male");
			sexSelector.setCurrentItem(1);
		} else {
			sexText.setText("Female");
			sexSelector.setCurrentItem(2);
		}
		email = myInfo.getEmail();
		// The password row is made visible only when an email is bound; otherwise it keeps the
		// layout's visibility.
		if (TextUtils.isEmpty(email)) {
			emailText.setText("Please bind email");
		} else {

			emailText.setText(email);
			passwordLayout.setVisibility(View.VISIBLE);
		}
	
		
		nicknameText.setText(myInfo.getNickname());
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// This is tested on resultCode, not requestCode, and before the RESULT_OK guard, so it
		// runs for any screen that returns Const.MODIFYMOBILE. The new email reaches the stored
		// profile only when a profile is stored.
		if (resultCode == Const.MODIFYMOBILE) {
			if (null != data) {
				String newEmail = data.getStringExtra("email");
				emailText.setText(newEmail);
				myInfo.setEmail(newEmail);
				MyInfoUtil myInfoUtil = new MyInfoUtil(context);
				myInfoPojo = myInfoUtil.getMyInfo();
				if (null != myInfoPojo) {
					myInfoPojo.setMyinfo(myInfo);
					this.myInfoUtil.saveMyInfo(myInfoPojo);
				}
			}
		}

		// Everything below needs RESULT_OK, so a cancelled name or nickname screen leaves its row
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		// 照相
		if (requestCode == PHOTO_CODE) {
			// Camera and gallery results both go to the crop screen with the image path under
			// "bitmap"; the cropped result comes back under CROP_CODE.
			Intent i = new Intent(PersonInfoActivity.this, CropActivity.class);
			i.putExtra("bitmap", mPhotoPath);
			startActivityForResult(i, CROP_CODE);
		} else if (requestCode == IMAG_CODE) {
			Uri uri = data.getData();
			String imagePath = BitmapUtil.uri2StringPath(context, uri);
			Intent i = new Intent(PersonInfoActivity.this, CropActivity.class);
			i.putExtra("bitmap", imagePath);
			startActivityForResult(i, CROP_CODE);

		} else if (requestCode == CROP_CODE) {// 裁剪
			// The cropped file becomes photoBitmap, which the Save click later writes out as the
			// JPEG to upload.
			mPhotoPath = data.getStringExtra("path");
			byte[] b = BitmapUtil.decodeBitmap(mPhotoPath);
			if (b != null) {
				photoBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				avatarView.setImageBitmap(photoBitmap);
			}
		}
		if (requestCode == Const.MODIFYMOBILE) {
			if (emailUpdated) {
				emailText.setText(pendingEmail);
				emailUpdated = false;
			}
		} else if (requestCode == 1) {
			// Request codes 1 to 3 are the nickname, first-name and last-name rows opened in
			// onClick. A null extra, as when the field was never edited, falls back to the row's
			// current text.
			if (data != null)
				nicknameResult = data.getStringExtra("nickName");
			if (nicknameResult == null)
				nicknameResult = nicknameText.getText().toString();
			nicknameText.setText(nicknameResult);
		} else if (requestCode == 2) {
			if (data != null)
				nameResult = data.getStringExtra("Name");
			if (nameResult == null)
				nameResult = firstNameText.getText().toString();
			firstNameText.setText(nameResult);
		} else if (requestCode == 3) {
			if (data != null)
				nameResult = data.getStringExtra("Name");
			if (nameResult == null)
				nameResult = lastNameText.getText().toString();
			lastNameText.setText(nameResult);

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent i;
		String account;
		switch (v.getId()) {
		case R.id.person_pic:
			TakePhoto();
			break;
		case R.id.person_nickName:
			i = new Intent(this, NickNameActivity.class);
			// The extras match the keys NickNameActivity reads: "nickname" selects nickname mode,
			// while "first_name" or "last_name" selects name mode with the text in "tvname".
			i.putExtra("nickname", nicknameText.getText().toString());
			this.startActivityForResult(i, 1);
			break;
		case R.id.person_first_name:
			i = new Intent(this, NickNameActivity.class);
			i.putExtra("first_name", "name");
			i.putExtra("tvname", firstNameText.getText().toString());
			this.startActivityForResult(i, 2);
			break;
		case R.id.person_last_name:
			i = new Intent(this, NickNameActivity.class);
			i.putExtra("last_name", "name");
			i.putExtra("tvname", lastNameText.getText().toString());
			this.startActivityForResult(i, 3);
			break;
		case R.id.person_email:
			i = new Intent(this, NewRegistActivity.class);
			i.putExtra("from", "modify");
			i.putExtra("account", emailText.getText().toString());
			this.startActivityForResult(i, Const.MODIFYMOBILE);
			break;
		case R.id.tv_right:
			// Set before any async work, so the upload callback knows a save is pending.
			saving = true;
			showLoadDialog();
			Bitmap photoBitmap = getPhotoBitmap();
			String path = BitmapUtil.saveBitmapAsJpeg(photoBitmap, context);
			// Once a JPEG is written, saving waits for the token response and the upload. Without
			// a file, the profile is saved at once with the avatar already in myInfo.
			if (path != null) {
				get("getQiNiuToken", false, false, QiNiuTokenResponse.class);
			} else {
				ensureMyInfo();
				saveProfile();

			}

			break;
		case R.id.person_sex:
			sexSelector.show(sexText);
			break;
		case R.id.person_phone_password:
			account = emailText.getText().toString();
			i = new Intent(this, SettingPasswordActivity.class);
			// The bound email, or the placeholder text, is passed as the account.
			i.putExtra("number", account);
			startActivity(i);
			break;
		}
	}

	@Override
	public void OnSelected(SingleSelectView view, String text) {
		if (text == null)
			return;
		sexText.setText(text);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setMainContentView(R.layout.activity_person_info);
		this.setTitle(R.string.personinfo);
		this.getRightView(context.getResources().getString(R.string.save)).setOnClickListener(this);
		// initViews needs the content view set above, since it looks up every row by id.
		initViews();
	}

}
