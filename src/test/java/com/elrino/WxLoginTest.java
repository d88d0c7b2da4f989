/*
 * Tests the WeChat sign-in entry points with no reachable server. It covers wxlogin with and
 * without a saved session, saving and loading the user record, and responses delivered to
 * WXEntryActivity through the intent the SDK itself builds. A Recorder stands in for the app's
 * handler, and wxlogin installs it as the handler WXEntryActivity answers, so the response test
 * signs in first. The user record is the static WXEntryActivity.wxuserinfo, which all calls share.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elrino.wxapi.WXEntryActivity;
import com.elrino.wxapi.WXEntryActivity.WxUserInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-in server can't be reached here: every sign-in must end refused. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {
    /**
     * These are the exact texts the handler receives and are compared verbatim. QR is the prompt
     * logged just before the QR-code request.
     */
    static final String QR = "正在尝试 微信扫码授权登录流程\n请授权", QR_FAILED = "二维码拉取失败";

    /** Records what the sign-in reports, as DroidVM would show it. */
    static class Recorder implements WXEntryActivity.WxLoginAppHandler {
        final List<String> logs = new ArrayList<>();
        /**
         * err is volatile because tests poll it through Wait.until while some responses are
         * reported later.
         */
        volatile String err;
        int code;

        public void log(String log) { logs.add(log); }

        public void on_login_response(int code, String err, WxUserInfo userinfo) {
            // code is set before the volatile err, so a test that sees the new err through
            // Wait.until also sees its code.
            this.code = code;
            this.err = err;
        }
    }

    static Recorder signIn(Activity activity, boolean forceQrcode) {
        Recorder handler = new Recorder();
        // wxlogin accepts the request; the refusal shows up only in the handler.
        assertTrue(WXEntryActivity.wxlogin(activity, "1.0", "dev", handler, forceQrcode));
        return handler;
    }

    @Test
    public void savedKeyTriesTheAutoSignInThenFallsBackToTheQrCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No key: straight to the QR code, whose server call is refused.
        Recorder handler = signIn(activity, true);
        // This is asserted right after wxlogin returns, so the forced QR path reports its refusal
        // with no waiting.
        assertEquals(List.of(QR), handler.logs);
        assertEquals(-1, handler.code);
        assertEquals(QR_FAILED, handler.err);

        WXEntryActivity.wxuserinfo.userid = "u1";
        WXEntryActivity.wxuserinfo.authkey = "key1";
        // Saving a user id and key creates the session that the next, non-forced sign-in finds.
        assertTrue(WXEntryActivity.session_save());
        // Refused with wxerrcode -1 (> -8000): on to the WeChat flow; no WeChat app -> QR code.
        handler = signIn(activity, false);
        // There are three logs in order: the auto sign-in notice, its failure, then the same QR
        // prompt. The QR request is then refused as before.
        assertEquals(List.of("检测到您已授权过，正在自动登录...", "自动登录失败", QR), handler.logs);
        assertEquals(-1, handler.code);
        assertEquals(QR_FAILED, handler.err);
    }

    @Test
    public void sessionSaveThenLoadKeepsTheUsersFields() {
        signIn(Robolectric.buildActivity(Activity.class).setup().get(), true); // sets the file paths
        WxUserInfo saved = WXEntryActivity.wxuserinfo;
        // A non-ASCII nickname makes the save and load round trip carry more than ASCII.
        String[] values = {"key", "open", "sess", "rtok", "uid", "union", "昵称", "dev0", "dev1"};
        saved.authkey = values[0]; saved.openid = values[1]; saved.sessid = values[2];
        saved.rtoken = values[3]; saved.userid = values[4]; saved.unionid = values[5];
        saved.nickname = values[6]; saved.devname0 = values[7]; saved.devname1 = values[8];
        saved.day_to = 20991231;
        assertTrue(WXEntryActivity.session_save());

        // With a fresh record, every field checked below must come from the saved file and not
        // from memory.
        WXEntryActivity.wxuserinfo = new WxUserInfo();
        assertTrue(WXEntryActivity.session_load());
        WxUserInfo u = WXEntryActivity.wxuserinfo;
        assertEquals(List.of(values), List.of(u.authkey, u.openid, u.sessid, u.rtoken, u.userid,
                u.unionid, u.nickname, u.devname0, u.devname1));
        assertEquals(20991231, u.day_to);
    }

    /** Starts WXEntryActivity with the intent the SDK's sender builds for the response. */
    static WXEntryActivity startWithResponse(Activity activity, SendAuth.Resp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send returns true once it has started an activity in the target package. Robolectric
        // records that start instead of launching it, so the intent is read back on the next line.
        assertTrue(MMessageActV2.send(activity, args));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The token WeChat adds: without it handleIntent drops the intent.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // create() alone is enough, because WXEntryActivity handles the response and is already
        // finishing after onCreate.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    @Test
    public void weChatResponsesReachTheHandler() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder handler = signIn(activity, true); // sets the handler WXEntryActivity answers
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = -1;
        // Cleared so that a value left over from the sign-in above can't satisfy the checks.
        handler.err = null;
        assertTrue(startWithResponse(activity, resp).isFinishing());
        assertEquals(-1, handler.code);
        // With no errStr, errCode -1 gives a fixed message, reported without waiting.
        assertEquals("系统繁忙，请稍候再试。(未上架应用，单日接口调用量限制为100次)", handler.err);

        // Cancelled by the user: the refusal still reaches the handler.
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "cancelled";
        assertTrue(startWithResponse(activity, resp).isFinishing());
        // Unlike the -1 case, this report arrives later, so the test polls for it.
        Wait.until(() -> "cancelled".equals(handler.err));
        assertEquals(SendAuth.Resp.ErrCode.ERR_USER_CANCEL, handler.code);
        // Reset so the authorised response below carries no error text.
        resp.errStr = null;

        // Authorised: the user's details are asked of the server, which refuses.
        resp.errCode = 0;
        resp.code = "sdkcode";
        handler.err = null;
        assertTrue(startWithResponse(activity, resp).isFinishing());
        // The user-info request is answered later, so the test waits until the handler hears of
        // its refusal.
        Wait.until(() -> handler.err != null);
        assertEquals(-1, handler.code);
        assertEquals("用户信息获取失败，请重新运行app", handler.err);
    }
}
