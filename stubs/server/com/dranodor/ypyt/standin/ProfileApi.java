package com.dranodor.ypyt.standin;

import static com.dranodor.ypyt.standin.Cloud.answer;

import com.dranodor.ypyt.standin.Cloud.Account;
import com.dranodor.ypyt.standin.Cloud.Refused;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the cloud stand-in: the signed-in user's paths (profile edits, the avatar upload token,
 * a new email, a new password), answered from the cloud's accounts and codes. The upload token is
 * made in the storage cloud's form, for the real upload SDK; that cloud itself is out of reach.
 */
final class ProfileApi {
    private ProfileApi() {
    }

    static void register(Cloud cloud) {
        // only the fields sent are changed
        cloud.on("clt-edit-myinfo", true, call -> {
            Account me = call.account;
            me.name = call.params.getOrDefault("name", me.name);
            me.nickname = call.params.getOrDefault("nickname", me.nickname);
            me.avatar = call.params.getOrDefault("avatar", me.avatar);
            me.mobile = call.params.getOrDefault("mobile", me.mobile);
            me.sex = Integer.parseInt(call.params.getOrDefault("sex", String.valueOf(me.sex)));
            return answer();
        });
        // access key, signature and the upload policy (bucket, deadline in seconds), as the SDK parses it
        cloud.on("getQiNiuToken", true, call -> {
            String policy = Base64.getUrlEncoder().encodeToString(Cloud.GSON.toJson(answer("scope", "avatar",
                    "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
            return answer("uploadToken", "standin:" + sign(policy) + ":" + policy);
        });
        // the code was mailed to the new address (emailSend, loginType 2)
        cloud.on("modifyEmail", true, call -> {
            String email = call.get("email").toLowerCase();
            if (!call.get("verifyCode").equals(cloud.codes.get(email))) throw new Refused(1003, "Wrong verification code");
            if (cloud.accounts.containsKey(email)) throw new Refused(1004, "This email is already registered");
            Account me = call.account;
            cloud.accounts.remove(me.email);
            me.email = email;
            cloud.accounts.put(email, me);
            cloud.codes.remove(email);
            return answer("uid", me.uid);
        });
        cloud.on("modify-password", true, call -> {
            call.account.password = call.get("newPassword");
            return answer();
        });
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("standin-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
