package com.dranodor.ypyt.standin;

import static com.dranodor.ypyt.standin.Cloud.answer;

import com.dranodor.ypyt.standin.Cloud.Account;
import com.dranodor.ypyt.standin.Cloud.Refused;

/**
 * Part of the cloud stand-in: the account paths (verification codes, sign-up, password reset,
 * sign-in, the profile), answered from the cloud's accounts, codes and sessions.
 */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Cloud cloud) {
        cloud.on("emailSend", false, call -> {
            String email = call.get("email");
            if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new Refused(1006, "Invalid email address");
            boolean known = cloud.accounts.containsKey(email.toLowerCase());
            if ("1".equals(call.params.get("loginType")) && !known) throw new Refused(1005, "No account with this email");
            if (!"1".equals(call.params.get("loginType")) && known) throw new Refused(1004, "This email is already registered");
            cloud.mail(email);
            return answer();
        });
        // loginType 0 makes a new account, 1 sets a new password; both sign in
        cloud.on("emailCheckAndRegister", false, call -> {
            String email = call.get("email").toLowerCase();
            String password = call.get("password");
            if (!call.get("verifyCode").equals(cloud.codes.get(email))) throw new Refused(1003, "Wrong verification code");
            Account account = cloud.accounts.get(email);
            if ("1".equals(call.params.get("loginType"))) {
                if (account == null) throw new Refused(1005, "No account with this email");
                account.password = password;
            } else {
                if (account != null) throw new Refused(1004, "This email is already registered");
                account = cloud.register(email, password);
            }
            cloud.codes.remove(email);
            return cloud.signIn(account);
        });
        cloud.on("loginByEmail", false, call -> {
            Account account = cloud.accounts.get(call.get("email").toLowerCase());
            if (account == null || !account.password.equals(call.get("password"))) {
                throw new Refused(1002, "Wrong email or password");
            }
            return cloud.signIn(account);
        });
        cloud.on("clt-myinfo", true, call -> {
            Account me = call.account;
            return answer("myinfo", answer("avatar", me.avatar, "name", me.name, "sex", me.sex, "mobile", me.mobile,
                    "bday", me.bday, "nickname", me.nickname, "email", me.email));
        });
    }
}
