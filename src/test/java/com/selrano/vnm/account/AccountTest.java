/*
 * Drives the login, registration, country picker, password reset and phone binding screens through
 * Robolectric against the test server. Each test clicks views, types into fields and follows the
 * intents the screens start. It then checks the toast text, whether a screen finished or opened
 * another, and what the server's member records and SPUtil hold. Accounts are seeded with
 * member(), and codes are read back with server.lastCode(target, type), where the type is the
 * purpose: 1 registration, 3 reset, 4 binding. That lets a test hand one purpose's or one
 * account's code to another and expect a "Wrong code" toast. The private helpers at the end wrap
 * the repeated tap, wait and read steps.
 */
package com.selrano.vnm.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.CertificationActivity;
import com.selrano.vnm.activity.CountryListActivity;
import com.selrano.vnm.activity.ForgetPasswordActivity;
import com.selrano.vnm.activity.LoginActivity;
import com.selrano.vnm.activity.RePasswordActivity;
import com.selrano.vnm.activity.RegBoundActivity;
import com.selrano.vnm.activity.RegCheckCodeActivity;
import com.selrano.vnm.activity.RegistrationActivity;
import com.selrano.vnm.util.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, country picker, password reset and the captcha rules, on new accounts only. */
public class AccountTest extends AppTestBase {

    /**
     * Covers a wrong then a right email login, the password eye toggle and the save-password
     * option. A second login by phone with a picked country then stores that country code.
     */
    @Test
    public void loginByEmailThenRememberedByPhoneWithCountry() throws Exception {
        member("1401", "8613800001401", "kim.login@example.com", "kim12345");
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        // The login button starts disabled before anything is typed.
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        type(login, R.id.et_username, "kim.login@example.com");
        type(login, R.id.et_password, "kim00000");
        EditText pw = login.findViewById(R.id.et_password);
        // Opening the eye removes the password transformation so the text is readable, and closing
        // it puts the transformation back.
        assertTrue(login.findViewById(R.id.iv_password_open).isShown());
        login.findViewById(R.id.iv_password_open).performClick();
        assertFalse(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_password_close).performClick();
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password only toasts; the screen must stay open for another try.
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.et_password, "kim12345");
        // Ticking save-password before the good login is what makes the next LoginActivity come
        // filled in.
        login.findViewById(R.id.iv_savepassword).performClick();
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals("1401", SPUtil.getString("member_id"));

        // Remembered: the next login screen comes filled in; now by phone with China picked.
        LoginActivity again = launch(LoginActivity.class, intent(LoginActivity.class));
        // The remembered username is the member's mobile, not the email typed at login.
        assertEquals("8613800001401", text(again, R.id.et_username));
        assertEquals("kim12345", text(again, R.id.et_password));
        again.findViewById(R.id.ll_phone).performClick();
        again.findViewById(R.id.ll_country).performClick();
        // The picker is not launched; its answer is fed back by hand with request code 123, the
        // code the picker itself returns in countryPickerSearchesAndReturnsChoice.
        Intent pick = nextStarted(again);
        assertEquals(CountryListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(again).receiveResult(pick, 123, new Intent().putExtra("name", "CN+").putExtra("code", "86"));
        assertEquals("CN+", text(again, R.id.tv_country));
        // With 86 chosen, 13800001401 joins to 8613800001401, the seeded mobile, so this login
        // succeeds.
        type(again, R.id.et_phone, "13800001401");
        again.findViewById(R.id.tv_login).performClick();
        waitUntil(again::isFinishing);
        assertEquals("86", SPUtil.getString("tv_countrycode"));
        // A fresh login screen reads the stored code 86 back into its country field.
        assertEquals("86", text(launch(LoginActivity.class, intent(LoginActivity.class)), R.id.tv_countrycode));
    }

    /**
     * Phone registration: 901001411 under the screen's default country becomes 84901001411, as the
     * toast shows. The code check leads on to certification, whose submit saves the names, the
     * company and the picked interests.
     */
    @Test
    public void registerByPhoneWithCertification() throws Exception {
        RegistrationActivity reg = launch(RegistrationActivity.class, intent(RegistrationActivity.class));
        reg.findViewById(R.id.ll_phone).performClick();
        type(reg, R.id.et_phone, "901001411");
        reg.findViewById(R.id.tv_next).performClick();
        Intent next = started(reg);
        assertEquals("The code was sent to 84901001411", ShadowToast.getTextOfLatestToast());
        RegCheckCodeActivity check = launch(RegCheckCodeActivity.class, next);
        // The code screen's prompt names the full number the code went to.
        assertTrue(shows(check, "输入我们发送到 84901001411 的验证码"));
        type(check, R.id.et_code, server.lastCode("84901001411", "1"));
        type(check, R.id.et_password, "reg12345");
        check.findViewById(R.id.tv_next).performClick();
        next = started(check);
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());

        // The interest list loads from the server; items 0 and 3 come back on the member as the
        // comma-joined "Ceramics,Natural stone".
        CertificationActivity cert = launch(CertificationActivity.class, next);
        RecyclerView interests = cert.findViewById(R.id.rv_getinterestlist);
        waitUntil(() -> interests.getAdapter().getItemCount() == 6);
        clickItem(interests, 0);
        clickItem(interests, 3);
        type(cert, R.id.et_firstname, "Kim");
        type(cert, R.id.et_lastname, "Pham");
        type(cert, R.id.et_companyname, "Kim Stone Ltd");
        cert.findViewById(R.id.tv_ac).performClick();
        waitUntil(cert::isFinishing);
        // Finishing certification also closes the two registration screens before it.
        assertTrue(check.isFinishing() && reg.isFinishing());
        JsonObject m = server.member("84901001411");
        assertEquals("reg12345", m.get("password").getAsString());
        assertEquals("Kim Stone Ltd", m.get("company_name").getAsString());
        assertEquals("Ceramics,Natural stone", m.get("m_class").getAsString());
        // Submitting certification sets member_state to "1"; skipping it leaves "0", as the next
        // test shows.
        assertEquals("1", m.get("member_state").getAsString());
        assertEquals(m.get("member_id").getAsString(), SPUtil.getString("member_id"));
    }

    @Test
    public void registerByEmailSkippingCertification() throws Exception {
        RegistrationActivity reg = launch(RegistrationActivity.class, intent(RegistrationActivity.class));
        // No tap on ll_phone here, so email is the mode this screen opens in.
        type(reg, R.id.et_email, "kim.reg@example.com");
        reg.findViewById(R.id.tv_next).performClick();
        RegCheckCodeActivity check = launch(RegCheckCodeActivity.class, started(reg));
        type(check, R.id.et_code, server.lastCode("kim.reg@example.com", "1"));
        type(check, R.id.et_password, "reg54321");
        check.findViewById(R.id.tv_next).performClick();
        CertificationActivity cert = launch(CertificationActivity.class, started(check));
        cert.findViewById(R.id.tv_noac).performClick();
        waitUntil(cert::isFinishing);
        JsonObject m = server.member("kim.reg@example.com");
        // An empty mobile marks an email-only account.
        assertEquals("", m.get("member_mobile").getAsString());
        assertEquals("reg54321", m.get("password").getAsString());
        assertEquals("0", m.get("member_state").getAsString());
        assertEquals("kim.reg@example.com", SPUtil.getString("member_email"));
    }

    /**
     * With no filter the list holds 30 countries. Typing "cam" keeps Cambodia and drops Vietnam,
     * and clearing restores all 30. Typing "kh" leaves one row, whose result carries name "KH+"
     * and puts 855 on the registration screen.
     */
    @Test
    public void countryPickerSearchesAndReturnsChoice() throws Exception {
        RegistrationActivity reg = launch(RegistrationActivity.class, intent(RegistrationActivity.class));
        reg.findViewById(R.id.ll_phone).performClick();
        reg.findViewById(R.id.ll_country).performClick();
        Intent pick = nextStarted(reg);
        CountryListActivity picker = launch(CountryListActivity.class, pick);
        RecyclerView list = picker.findViewById(R.id.rv_country_list);
        assertEquals(30, list.getAdapter().getItemCount());
        type(picker, R.id.et_search, "cam");
        waitUntil(() -> shows(picker, "Cambodia") && shows(picker, "+855") && !shows(picker, "Vietnam"));
        type(picker, R.id.et_search, "");
        // Clearing the search must bring back the full list, not the last filtered one.
        waitUntil(() -> list.getAdapter().getItemCount() == 30);
        type(picker, R.id.et_search, "kh");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        clickItem(list, 0);
        assertTrue(picker.isFinishing());
        // The picker answers with result code 123 and finishes itself.
        assertEquals(123, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("KH+", result.getStringExtra("name"));
        shadowOf(reg).receiveResult(pick, 123, result);
        assertEquals("855", text(reg, R.id.tv_countrycode));
    }

    /**
     * Reset by email: the type 3 code and a new password close both reset screens, and the new
     * password then signs in to the same member 1403.
     */
    @Test
    public void passwordResetByEmailThenLogin() throws Exception {
        member("1403", "", "kim.reset@example.com", "old12345");
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class));
        type(forget, R.id.et_email, "kim.reset@example.com");
        forget.findViewById(R.id.tv_next).performClick();
        RePasswordActivity re = launch(RePasswordActivity.class, started(forget));
        assertTrue(shows(re, "输入我们发送到 kim.reset@example.com 的验证码"));
        type(re, R.id.et_code, server.lastCode("kim.reset@example.com", "3"));
        type(re, R.id.et_password, "new12345");
        re.findViewById(R.id.tv_next).performClick();
        waitUntil(re::isFinishing);
        assertTrue(forget.isFinishing());
        assertEquals("The password was reset", ShadowToast.getTextOfLatestToast());
        signIn("kim.reset@example.com", "new12345");
        assertEquals("1403", SPUtil.getString("member_id"));
    }

    /**
     * A registered number is refused before any code is sent. Codes are then sent to 84901001421
     * and 84901001422, and the check screen for the second rejects the first's code. The right
     * code with the 5-character password "reg12" is refused by the 6 to 20 length rule the toast
     * states.
     */
    @Test
    public void registrationCodeCountsOnlyForItsNumber() throws Exception {
        member("1404", "84901001423", "", "kim12345");
        RegistrationActivity reg = launch(RegistrationActivity.class, intent(RegistrationActivity.class));
        reg.findViewById(R.id.ll_phone).performClick();
        type(reg, R.id.et_phone, "901001423");
        reg.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "84901001423 is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing opens for a number that already has an account.
        assertNull(nextStarted(reg));
        type(reg, R.id.et_phone, "901001421");
        reg.findViewById(R.id.tv_next).performClick();
        // The check screen for 84901001421 is never opened; its code exists only so it can be
        // tried against the other number below.
        started(reg);
        type(reg, R.id.et_phone, "901001422");
        reg.findViewById(R.id.tv_next).performClick();
        RegCheckCodeActivity check = launch(RegCheckCodeActivity.class, started(reg));
        type(check, R.id.et_code, server.lastCode("84901001421", "1"));
        type(check, R.id.et_password, "reg12345");
        check.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.et_code, server.lastCode("84901001422", "1"));
        type(check, R.id.et_password, "reg12");
        check.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "密码为6-20个字符、字母、数字或标点符号".equals(ShadowToast.getTextOfLatestToast()));
        // The short password keeps the check screen from opening certification.
        assertNull(nextStarted(check));
    }

    /**
     * An unknown email is refused. A reset code sent to kim.ra cannot reset the phone account
     * 84901001431, whose password stays "rb123456". Binding a phone then needs a type 4 code; the
     * type 1 registration code for the same number fails.
     */
    @Test
    public void resetCodeCountsOnlyForItsAccountAndPurpose() throws Exception {
        member("1405", "", "kim.ra@example.com", "ra123456");
        member("1406", "84901001431", "", "rb123456");
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class));
        type(forget, R.id.et_email, "kim.nobody@example.com");
        forget.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "No account for kim.nobody@example.com".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_email, "kim.ra@example.com");
        forget.findViewById(R.id.tv_next).performClick();
        // Only the code for kim.ra is wanted; its reset screen is left unopened.
        started(forget);
        forget.findViewById(R.id.ll_phone).performClick();
        type(forget, R.id.et_phone, "901001431");
        forget.findViewById(R.id.tv_next).performClick();
        RePasswordActivity re = launch(RePasswordActivity.class, started(forget));
        type(re, R.id.et_code, server.lastCode("kim.ra@example.com", "3"));
        type(re, R.id.et_password, "hacked123");
        re.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(re.isFinishing());
        assertEquals("rb123456", server.member("84901001431").get("password").getAsString());

        // A registration code (type 1) for a new number does not bind it to a member (type 4).
        member("1407", "", "kim.bind@example.com", "kb123456");
        // Signed in as kim.bind, so the binding below targets that member.
        signIn("kim.bind@example.com", "kb123456");
        RegistrationActivity reg = launch(RegistrationActivity.class, intent(RegistrationActivity.class));
        reg.findViewById(R.id.ll_phone).performClick();
        type(reg, R.id.et_phone, "901001441");
        reg.findViewById(R.id.tv_next).performClick();
        started(reg);
        RegBoundActivity bound = launch(RegBoundActivity.class,
                intent(RegBoundActivity.class).putExtra("type", "phone").putExtra("num", "84901001441"));
        type(bound, R.id.et_code, server.lastCode("84901001441", "1"));
        // An earlier "Wrong code" toast is still the latest one, so without the reset the wait
        // below would pass before this click is answered.
        ShadowToast.reset();
        bound.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", server.member("kim.bind@example.com").get("member_mobile").getAsString());
        // Resend on the bind screen asks for a type 4 code; wait until the server holds one before
        // typing it.
        bound.findViewById(R.id.tv_resend).performClick();
        waitUntil(() -> server.lastCode("84901001441", "4") != null);
        type(bound, R.id.et_code, server.lastCode("84901001441", "4"));
        bound.findViewById(R.id.tv_next).performClick();
        waitUntil(bound::isFinishing);
        assertEquals("84901001441", server.member("kim.bind@example.com").get("member_mobile").getAsString());
        // A successful bind updates both the server record and the local SPUtil copy.
        assertEquals("84901001441", SPUtil.getString("member_mobile"));
    }

    /**
     * Uses fault() to give the three captcha endpoints and reset_pwd an HTTP 500 answer. Every
     * send, resend and submit button on the five code-related screens must then toast a failure
     * and stay where it is.
     */
    @Test
    public void codeScreensShowRequestFailedOnServerErrors() throws Exception {
        for (String op : new String[]{"get_sms_captcha", "get_email_captcha", "check_captcha", "reset_pwd"}) {
            fault("login/" + op, 500);
        }
        // Each entry screen is tried twice, first by email and then, after switching to phone, by
        // number.
        for (Activity first : new Activity[]{launch(RegistrationActivity.class, intent(RegistrationActivity.class)),
                launch(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class))}) {
            type(first, R.id.et_email, "kim.err@example.com");
            failed(first, R.id.tv_next, "请求失败");
            first.findViewById(R.id.ll_phone).performClick();
            type(first, R.id.et_phone, "901001451");
            failed(first, R.id.tv_next, "请求失败");
        }

        for (String type : new String[]{"phone", "email"}) {
            // One intent carries both phone and email extras and is reused for three screens by
            // changing only its target class.
            Intent code = new Intent().putExtra("type", type).putExtra("phone", "84901001451")
                    .putExtra("email", "kim.err@example.com").putExtra("num", "84901001451");
            RegCheckCodeActivity check = launch(RegCheckCodeActivity.class, code.setClass(app(), RegCheckCodeActivity.class));
            failed(check, R.id.tv_resend, "请求失败");
            type(check, R.id.et_code, "123456");
            type(check, R.id.et_password, "reg12345");
            failed(check, R.id.tv_next, "请求失败");
            RePasswordActivity re = launch(RePasswordActivity.class, code.setClass(app(), RePasswordActivity.class));
            failed(re, R.id.tv_resend, "请求失败");
            type(re, R.id.et_code, "123456");
            type(re, R.id.et_password, "new12345");
            // Here the reset submit's failure toast is English, while every other button in this
            // test shows the Chinese one.
            failed(re, R.id.tv_next, "The request failed");
            failed(launch(RegBoundActivity.class, code.setClass(app(), RegBoundActivity.class)), R.id.tv_resend, "请求失败");
        }
    }

    /** Taps the view and waits for the failure toast; the screen stays and opens nothing. */
    private static void failed(Activity activity, int id, String toast) throws Exception {
        // Clears the latest toast so only this click's answer can satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A failed request must not start a next screen.
        assertNull(nextStarted(activity));
    }

    /** Adds a new member to the server's store. */
    private static void member(String id, String mobile, String email, String password) {
        // Each seeded member starts at member_state "0" with username "kim" plus its id, so id
        // 1401 gives kim1401.
        JsonObject m = new JsonObject();
        String[][] fields = {{"member_id", id}, {"username", "kim" + id}, {"member_mobile", mobile},
                {"member_email", email}, {"password", password}, {"member_state", "0"}};
        for (String[] f : fields) m.addProperty(f[0], f[1]);
        // Every access to the server's shared lists in these tests holds the server object's lock.
        synchronized (server) {
            server.members.add(m);
        }
    }

    /** Waits for the next screen the activity starts. */
    private static Intent started(Activity activity) throws Exception {
        // The one-slot array lets the lambda keep the intent it found; polling goes on until
        // nextStarted returns one.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /**
     * setText replaces the whole field, so an empty string clears it, as the country search does.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
