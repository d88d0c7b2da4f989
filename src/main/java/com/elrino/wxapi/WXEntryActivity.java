/*
 * Logs a user in through the WeChat open SDK and a backend server, then keeps the result in static
 * state. wxlogin first tries an automatic login by posting a saved auth key to the backend. If
 * that fails, it creates the SDK API and either shows a QR code for scanning from another device
 * or launches the WeChat app with a SendAuth request. Either route ends with an authorization
 * code. get_wxuserinfo_in_thread_and_response_to_myapp trades that code, through the backend, for
 * tokens and user info, which parse_userinfo_html checks and session_save writes to two files.
 * Callers see results only through wxuserinfo, wxerrcode and wxerrinfo, and through
 * do_login_response. File paths, handler and parent activity are set only by wxlogin, so it must
 * run before the other flows.
 */
package com.elrino.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elrino.DroidVM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Also serves as the SDK's callback Activity: onCreate and onNewIntent pass the incoming intent to
 * the SDK, which then calls onReq or onResp on this instance; every other member is static and
 * shared by all instances.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * httpget and httppost return "" on any failure, so this is the success test used on their
     * results throughout.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * log receives text from applog. on_login_response is always run on the UI thread of the
     * activity given to wxlogin, and it is handed the single shared wxuserinfo object, whose
     * fields later logins overwrite in place.
     */
    public interface WxLoginAppHandler
    {
        void log(String log);
        void on_login_response(int code, String err, WxUserInfo userinfo);
    }

    /**
     * One static instance is filled in place. openid, sessid and rtoken come from the token step
     * or the saved session. The other fields come from the backend's user-info reply, where day_to
     * must be at least 1 to be accepted.
     */
    public static class WxUserInfo
    {
        public String authkey;
        public long day_to;
        public String openid;
        public String sessid;
        public String rtoken;
        public String userid;
        public String unionid;
        public String nickname;
        public String devname0;
        public String devname1;
    }

    public static final String LOG_TAG = "droidvm";
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String BASEPATH = "/apps/droidvm/droidvm.php";
    /**
     * Endpoint for every backend cmd request below, each sent with "?ver=" plus appver and "&cmd="
     * plus a command name.
     */
    public static final String APP_BK1 = "http://appserver.example" + BASEPATH;
    public static final String APP_BK2 = "http://203.0.113.10" + BASEPATH;
    public static final String APP_BK3 = "http://192.168.1.5" + BASEPATH;
    private static final String filename_userinfo = "wxuserinfo.js";
    private static final String filename_authkey = "wxautoauth.key";
    /**
     * Both paths stay "" until wxlogin joins them onto the activity's getFilesDir() path, so
     * session_load and session_save depend on wxlogin having run.
     */
    private static String filepath_userinfo = "";
    private static String filepath_authkey = "";
    public static WxUserInfo wxuserinfo = new WxUserInfo();

    /**
     * 0 means success. The value also comes from backend errcode, OAuthErrCode and
     * BaseResp.errCode, and wxlogin ends the flow early when the backend returns a value at or
     * below -8000.
     */
    public static int wxerrcode = -1;
    public static String wxerrinfo = "";

    /**
     * These five fields are written only by wxlogin and are then read by the callbacks, threads
     * and helpers that follow.
     */
    private static Activity parent_activity;
    private static WxLoginAppHandler loginAppHandler;
    private static String app_home_dir = "";
    private static String appver = "";
    private static String devicename = "";

    private static IWXAPI api;      // IWXAPI 是第三方app和微信通信的openapi接口
    /**
     * onCreate replaces this object with one made with signature checking off, so its value
     * depends on which of the two ran last.
     */
    public static IWXAPI get_api() {
        return api;
    }

    /**
     * Runs the text through java.util.Formatter before passing it to the handler; when no handler
     * has been set, the message is dropped without being formatted.
     */
    public static void applog(String format, Object... args)
    {
        if (loginAppHandler != null) {
            Formatter formatter = new Formatter();
            String msg = formatter.format(format, args).toString();
            loginAppHandler.log(msg);
        }
    }

    /**
     * Holds the last response passed to onResp; nothing clears it.
     */
    private static BaseResp resp;
    public static BaseResp get_resp() {
        return resp;
    }

    /**
     * code and err are captured now, but wxuserinfo is read only when the posted Runnable runs on
     * the UI thread. parent_activity must be set whenever the handler is, which wxlogin does by
     * assigning both together.
     */
    private static void do_login_response(final int code, final String err)
    {
        if (loginAppHandler != null) {
            parent_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG,"do_login_response onRes i");
                    loginAppHandler.on_login_response(code, err, wxuserinfo);
                    Log.i(LOG_TAG,"do_login_response onRes o");
                }
            });
        }
    }

    /**
     * Joins lines with no separator, so a file holding "a\nb" comes back as "ab". A missing or
     * unreadable file is logged and returns "", which the JSON parse in session_load then rejects.
     */
    public static String file_get_content(String filepath) {
        try {
            FileInputStream fis = new FileInputStream(filepath);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder total = new StringBuilder();
            for (String line; (line = br.readLine()) != null;) total.append(line);
            br.close();
            isr.close();
            fis.close();
            return total.toString();
        }
        catch (FileNotFoundException fnfe) {
            Log.i(LOG_TAG, getStackTrace(fnfe));
        }
        catch (IOException ioe) {
            Log.i(LOG_TAG, getStackTrace(ioe));
        }
        return "";
    }

    /**
     * Overwrites the file from the start and returns true only after the write and both closes
     * succeed; errors are logged and give false.
     */
    public static boolean file_put_content(String filepath, String content)
    {
        try {
            FileOutputStream fos = new FileOutputStream(filepath);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(content);
            osw.flush();
            fos.flush();
            osw.close();
            fos.close();
            return true;
        }
        catch (FileNotFoundException fnfe) {
            Log.i(LOG_TAG, getStackTrace(fnfe));
        }
        catch (IOException ioe) {
            Log.i(LOG_TAG, getStackTrace(ioe));
        }
        return false;
    }

    /**
     * Each character is drawn from the 36-symbol alphabet with nextInt(36), which yields indexes 0
     * to 35. Length 32 is used for the QR nonce, and length 0 gives "".
     */
    public static String getRandomString(int length){
        String str="abcdefghijklmnopqrstuvwxyz0123456789";
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            int number=random.nextInt(36);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Prefixes the exception message to the full printed stack trace, which is what every catch
     * block here logs.
     */
    public static String getStackTrace(Exception ex)
    {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        return "ex.getMessage(): " + ex.getMessage() + "\n" + errors;
    }

    /**
     * Gives two lowercase hex digits per byte. The & 0xFF turns a negative byte into 0 to 255, so
     * byte -1 becomes 255, then "ff"; byte 10 gives "a", which is padded to "0a".
     */
    public static String byte2hex(byte[] b) {
        String hs="";
        String stmp="";
        for (int n=0;n<b.length;n++){
            stmp=Integer.toHexString(b[n] & 0XFF);
            if (stmp.length()==1)
                hs=hs+"0"+stmp;
            else
                hs=hs+stmp;
        }
        return hs;
    }

    /**
     * Hashes the string's default-charset bytes and returns 40 hex characters. It is used to sign
     * the QR-code authorization parameters.
     */
    public static String get_sha1(String str) {
        MessageDigest messageDigest;
        byte[] digest = null;
        try {
            // SHA-1加密算法
            messageDigest = MessageDigest.getInstance("SHA-1");
            // 将输入的字节数组更新摘要
            messageDigest.update(str.getBytes());
            // 完成哈希计算
            digest = messageDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 转换后的结果
        return byte2hex(digest);
    }

    /**
     * With a null or empty code it skips the lookup and reports whatever wxerrcode and wxerrinfo
     * already hold. The QR timeout relies on this to deliver its expiry message. The network work
     * runs off the UI thread, and the response is posted back to it.
     */
    public static void get_wxuserinfo_in_thread_and_response_to_myapp(final String sdkcode)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isEmpty(sdkcode)) {
                    wxgetuserinfo(sdkcode);
                }
                do_login_response(wxerrcode, wxerrinfo);
            }
        }).start();
    }

    /**
     * Sets a 5 s connect timeout and reads the body only on status 200, without line breaks. Any
     * other status, or an exception (HttpURLConnection's getInputStream usually throws on error
     * statuses), yields "" after logging.
     */
    public static String httpget(String url)
    {
        String result = "";
        try {
            URL turl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)turl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setUseCaches(false); //不缓存
            connection.connect();
            InputStream inStream = connection.getInputStream();
            InputStreamReader reader = new InputStreamReader(inStream);
            BufferedReader bufReader = new BufferedReader(reader);
            int responseCode = connection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
                String line;
                StringBuffer buffer = new StringBuffer();
                while((line = bufReader.readLine()) != null){
                    buffer.append(line);
                }
                result = buffer.toString();
            }
        } catch (Exception e)
        {
            Log.i(LOG_TAG, getStackTrace(e));
        }
        return result;
    }

    /**
     * Works like httpget, but sends queryData as the POST body using the default charset's bytes.
     */
    public static String httppost(String url, String queryData) {
        String result = "";
        try {
            URL turl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) turl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setUseCaches(false); //不缓存
            connection.setRequestMethod("POST"); //设置请求方式为POST
            connection.setRequestProperty("Charset", "UTF-8"); //设置通用的请求属性
            connection.connect();
            OutputStream outStream = connection.getOutputStream();
            outStream.write(queryData.getBytes());
            outStream.flush();
            InputStream inStream = connection.getInputStream();
            InputStreamReader reader = new InputStreamReader(inStream);
            BufferedReader bufReader = new BufferedReader(reader);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                StringBuffer buffer = new StringBuffer();
                while ((line = bufReader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, getStackTrace(e));
        }
        return result;
    }

    /**
     * errcode and errmesg are read first; a non-zero errcode returns false at once. The fields are
     * assigned before they are checked, so a rejected reply still overwrites wxuserinfo. A check
     * that fails after errcode 0 returns false and leaves wxerrcode at 0. openid, sessid and
     * rtoken are not in this reply, so they must already be set by wxgetuserinfo or session_load.
     * A missing key throws, which sets wxerrcode to -1.
     */
    private static boolean parse_userinfo_html(String result)
    {
        try {
            JSONObject jsonRoot = new JSONObject(result);
            wxerrcode =  jsonRoot.getInt("errcode");
            wxerrinfo =  jsonRoot.getString("errmesg");
            if (wxerrcode != 0) {
                return false;
            }
            wxuserinfo.userid = jsonRoot.getString("userid");
            wxuserinfo.unionid = jsonRoot.getString("unionid");
            wxuserinfo.nickname = jsonRoot.getString("nickname");
            wxuserinfo.day_to = jsonRoot.getLong("day_to");
            wxuserinfo.devname0 = jsonRoot.getString("devname0");
            wxuserinfo.devname1 = jsonRoot.getString("devname1");
            wxuserinfo.authkey = jsonRoot.getString("authkey");

            if (isEmpty(wxuserinfo.userid) || isEmpty(wxuserinfo.unionid) || isEmpty(wxuserinfo.nickname)){
                return false;
            }
            if (wxuserinfo.day_to < 1 || isEmpty(wxuserinfo.devname0) || isEmpty(wxuserinfo.authkey)) {
                return false;
            }
            if (isEmpty(wxuserinfo.openid) || isEmpty(wxuserinfo.sessid) || isEmpty(wxuserinfo.rtoken)) {
                return false;
            }
            // The auth key goes to DroidVM before the session is saved; session_save's result is
            // ignored, so a failed write still counts as success here.
            DroidVM.ntvsetauthkey(parent_activity, wxuserinfo.authkey);
            session_save();
        }
        catch (Exception ex)
        {
            wxerrcode = -1;
            wxerrinfo = ex.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Reads the file written by session_save, with the nickname under "nkname". Fields are set one
     * at a time, so a key missing partway through leaves the earlier fields updated before it
     * returns false. wxlogin ignores the return value and checks userid instead.
     */
    public static boolean session_load() {
        try {
            String jsconfig = file_get_content(filepath_userinfo);
            JSONObject jsonRoot = new JSONObject(jsconfig);
            wxuserinfo.unionid = jsonRoot.getString("unionid");
            wxuserinfo.day_to = jsonRoot.getLong("day_to");
            wxuserinfo.devname0 = jsonRoot.getString("devname0");
            wxuserinfo.devname1 = jsonRoot.getString("devname1");
            wxuserinfo.authkey = jsonRoot.getString("authkey");
            wxuserinfo.openid = jsonRoot.getString("openid");
            wxuserinfo.sessid = jsonRoot.getString("sessid");
            wxuserinfo.rtoken = jsonRoot.getString("rtoken");
            wxuserinfo.userid = jsonRoot.getString("userid");
            wxuserinfo.nickname = jsonRoot.getString("nkname");
            return true;
        } catch (Exception e) {
            wxerrinfo = e.getMessage();
            Log.i(LOG_TAG,"session_load: " + wxerrinfo);
        }
        return false;
    }

    /**
     * Key names match session_load. day_to is written as an unquoted number, and a null field
     * becomes the text null inside quotes. The auth key is also written alone to a second file,
     * whose existence wxlogin checks and whose content it posts for auto-login. Returns true only
     * if both writes succeed.
     */
    public static boolean session_save() {
        try {
            String jsconfig = "{\"unionid\":\"" + wxuserinfo.unionid + "\",";
            jsconfig += "\"day_to\":" + wxuserinfo.day_to + ",";
            jsconfig += "\"devname0\":\"" + wxuserinfo.devname0 + "\",";
            jsconfig += "\"devname1\":\"" + wxuserinfo.devname1 + "\",";
            jsconfig += "\"authkey\":\"" + wxuserinfo.authkey + "\",";
            jsconfig += "\"openid\":\"" + wxuserinfo.openid + "\",";
            jsconfig += "\"sessid\":\"" + wxuserinfo.sessid + "\",";
            jsconfig += "\"rtoken\":\"" + wxuserinfo.rtoken + "\",";
            jsconfig += "\"userid\":\"" + wxuserinfo.userid + "\",";
            jsconfig += "\"nkname\":\"" + wxuserinfo.nickname + "\"";
            jsconfig += "}";
            boolean userinfo_suc = file_put_content(filepath_userinfo, jsconfig);
            boolean authkey_suc = file_put_content(filepath_authkey, wxuserinfo.authkey);
            if (userinfo_suc && authkey_suc) {
                return true;
            }
        } catch (Exception e) {
            wxerrinfo = e.getMessage();
            Log.i(LOG_TAG, "session_save: " + wxerrinfo);
        }
        return false;
    }

    /**
     * Sends the stored refresh token to WeChat's refresh endpoint. All three new values are read
     * before any is assigned, so a bad reply leaves wxuserinfo unchanged and only sets wxerrinfo.
     * The HTTP call blocks the calling thread.
     */
    public static void wx_refresh_sessid() {
        try{
            //刷新Token
            String strUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + APP_ID + "&grant_type=refresh_token&refresh_token=" + wxuserinfo.rtoken;
            String strHtml = httpget(strUrl);
            Log.i(LOG_TAG,"strHtml length: " + strHtml.length());
            JSONObject jsonRoot = new JSONObject(strHtml);
            String sessid = jsonRoot.getString("access_token");
            String rtoken = jsonRoot.getString("refresh_token");
            String openid = jsonRoot.getString("openid");
            wxuserinfo.openid = openid;
            wxuserinfo.sessid = sessid;
            wxuserinfo.rtoken = rtoken;
            session_save();
        } catch (Exception ex) {
            wxerrinfo = ex.getMessage();
        }
    }

    /**
     * Makes two backend calls in order: the code for tokens, then the tokens plus the URL-encoded
     * device name for user info. The tokens are stored in wxuserinfo before the second call
     * because parse_userinfo_html requires them.
     */
    public static boolean wxgetuserinfo(String sdkcode)
    {
        // Preset so that an empty reply returns false with code -1 and this generic message
        // already in place.
        wxerrcode = -1;
        wxerrinfo = "用户信息获取失败，请重新运行app";
        try {
            String openid;
            String sessid;
            String rtoken;
            String strHtml = httpget(APP_BK1 + "?ver=" + appver + "&cmd=wxget_authed_access_token&sdkcode=" + sdkcode);
            if (isEmpty(strHtml)) {
                return false;
            }
            JSONObject jsonRoot = new JSONObject(strHtml);
            sessid = jsonRoot.getString("access_token");    //接口凭证, 也称为sessid
            rtoken = jsonRoot.getString("refresh_token");
            openid = jsonRoot.getString("openid");
            wxuserinfo.openid = openid;
            wxuserinfo.sessid = sessid;
            wxuserinfo.rtoken = rtoken;

            strHtml = httpget(APP_BK1 + "?ver=" + appver + "&cmd=wxget_authed_userinfo&authed_access_token=" + sessid + "&authed_openid=" + openid + "&devicename=" + Uri.encode(devicename));
            if (isEmpty(strHtml)) {
                return false;
            }
            return parse_userinfo_html(strHtml);
        }
        catch (Exception ex)
        {
            wxerrinfo = ex.getMessage();
        }
        return false;
    }

    /**
     * Runs its HTTP requests on the thread that calls it. Returns true once a flow is under way or
     * a response has already been delivered. A false return comes without any call to
     * on_login_response, and wxerrinfo explains the failure.
     */
    public static boolean wxlogin(Activity parent_activity,
                                  String appver,
                                  String devicename,
                                  WxLoginAppHandler loginAppHandler,
                                  boolean force_qrcode)
    {
        WXEntryActivity.loginAppHandler = loginAppHandler;
        WXEntryActivity.parent_activity = parent_activity;
        WXEntryActivity.devicename = devicename;
        WXEntryActivity.appver = appver;

        app_home_dir = parent_activity.getFilesDir().getAbsolutePath();
        filepath_userinfo = app_home_dir + "/" + filename_userinfo;
        filepath_authkey = app_home_dir + "/" + filename_authkey;

        wxerrcode = -1;
        wxerrinfo = "未知错误";
        try {
            //检查authkey文件是否存在
            if (new File(filepath_authkey).exists()) {
                //尝试加载session，读取到userid，说明用户信息存在
                session_load();
                // wxuserinfo can still hold values from an earlier call, because session_load only
                // overwrites the keys it manages to read.
                if (!isEmpty(wxuserinfo.userid)) {
                    //调用服务器自动登录，刷新nickname等信息
                    applog("检测到您已授权过，正在自动登录...");

                    // The key is read from its own file rather than taken from the loaded session,
                    // then URL-encoded into a form-style POST body.
                    String authkey = file_get_content(filepath_authkey);
                    String result = httppost(APP_BK1 + "?ver=" + appver + "&cmd=appautoauth", "authkey=" + Uri.encode(authkey));
                    if (!isEmpty(result) && parse_userinfo_html(result)) {
                        //自动登录成功
                        Log.i(LOG_TAG,"自动登录成功");
                        wxerrcode = 0;
                        wxerrinfo = "";
                        do_login_response(wxerrcode, wxerrinfo);
                        return true;
                    } else {
                        applog("自动登录失败");
                        // Example: a backend errcode of -8001 ends the attempt and reports it. A
                        // failure at 0, or above -8000, falls through to a fresh WeChat
                        // authorization.
                        if (wxerrcode <= -8000) {
                            do_login_response(wxerrcode, wxerrinfo);
                            return true;
                        }
                    }
                }
            }
            //以下是继续调用微信授权登录流程
            api =  WXAPIFactory.createWXAPI(parent_activity, APP_ID, true);
            if (api == null) {
                wxerrinfo = "fail to create wx api object";
                return false;
            }
            // The QR route is taken when the caller forces it or the WeChat app is not installed;
            // otherwise the SDK launches the app.
            if (force_qrcode || !api.isWXAppInstalled()) {
                //==============================================================================
                //二维码方式
                applog("正在尝试 微信扫码授权登录流程\n请授权");
                //==============================================================================
                IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
                OAuthListener listener = new OAuthListener() {
                    @Override
                    //授权完成，val1--标识错误信息，val2--若成功，则为最终code
                    public void onAuthFinish(OAuthErrCode code, String authcode) {
                        Log.i(LOG_TAG,"onAuthFinish");
                        wxerrcode = code.getCode();
                        wxerrinfo = "未知错误";
                        // The dialog and timer are cleared before reporting, so the expiry handler
                        // cannot also fire after a finished authorization.
                        if (tmpDialog != null) {
                            tmpDialog.dismiss();
                        }
                        if (ctDown != null) ctDown.cancel();
                        if (wxerrcode == 0) {
                            wxerrinfo = "";
                            Log.i(LOG_TAG,"您已授权登录，正在获取您的微信昵称");
                            get_wxuserinfo_in_thread_and_response_to_myapp(authcode);
                        } else do_login_response(wxerrcode, wxerrinfo);
                    }

                    // These fields live in the anonymous listener, so every callback shares the
                    // same dialog, footer and timer. tmpDialog is built once and reused if a
                    // second QR code arrives.
                    TextView textViewHeader;
                    TextView textViewFooter;
                    ImageView tmpimgvew;
                    Dialog tmpDialog = null;
                    Bitmap bitmap;
                    CountDownTimer ctDown;

                    @Override
                    // 获取二维码成功的回调
                    //val1--二维码的网络地址，val2--二维码图片的原生数据
                    public void onAuthGotQrcode(final String urlstr, final byte[] qrcode) {
                        Log.i(LOG_TAG,"onAuthGotQrcode");
                        // All view and dialog work is posted to the parent activity's UI thread.
                        parent_activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.i(LOG_TAG,"paramString: " + urlstr + ", paramArrayOfByte.length: " + qrcode.length);
                                if (tmpDialog == null) {
                                    //这是一个消息提示窗口，用来提示用户完成二维码
                                    textViewHeader = new TextView(parent_activity);
                                    textViewFooter = new TextView(parent_activity);
                                    textViewHeader.setTextColor(0xff999faa);
                                    textViewHeader.setText("");
                                    textViewFooter.setTextColor(0xff999faa);
                                    textViewFooter.setText("\n二维码有效时间：7200 秒");
                                    textViewFooter.setGravity(Gravity.CENTER);
                                    bitmap = BitmapFactory.decodeByteArray(qrcode, 0, qrcode.length);
                                    tmpimgvew = new ImageView(parent_activity);
                                    tmpimgvew.setLayoutParams(new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
                                    tmpimgvew.setImageBitmap(bitmap);
                                    LinearLayout layout = new LinearLayout(parent_activity);
                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    layout.addView(textViewHeader);
                                    layout.addView(tmpimgvew);
                                    layout.addView(textViewFooter);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(parent_activity);
                                    builder.setTitle("请使用微信扫码\n授权登录虚拟电脑");
                                    builder.setView(layout);
                                    tmpDialog = builder.create();
                                }
                                // Making the dialog non-cancelable means only authorization, the
                                // timer or a scan callback path can close it.
                                tmpDialog.setCancelable(false);
                                tmpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                    }
                                });
                                tmpDialog.show();
                                ctDown = new CountDownTimer(180000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // toSeconds truncates, so 1 is added: 179500 ms shows 180
                                        // and 500 ms shows 1.
                                        String info = String.format(Locale.getDefault(), "\n二维码有效时间剩余：%d 秒", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1);
                                        textViewFooter.setText(info);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // After 180 s the dialog closes, and a null code is passed
                                        // so the thread only reports this expiry message.
                                        wxerrinfo = "二维码已失效";
                                        if (tmpDialog != null) {
                                            tmpDialog.dismiss();
                                        }
                                        get_wxuserinfo_in_thread_and_response_to_myapp(null);
                                    }
                                };
                                ctDown.start();
                            }
                        });
                    }

                    @Override
                    // 二维码被扫的回调
                    public void onQrcodeScanned() {
                        Log.i(LOG_TAG,"onQrcodeScanned");
                        // Stops the expiry countdown once the code is scanned, so the user has
                        // time to confirm; the dialog stays open until onAuthFinish.
                        ctDown.cancel();
                    }
                };
                // The QR route needs a public access token from the backend, then an SDK ticket of
                // type 2 from WeChat. Each empty reply is reported to the handler, and true is
                // returned.
                String tmpstr = httpget(APP_BK1 + "?ver=" + appver + "&cmd=wxget_public_access_token");
                if (isEmpty(tmpstr)) {
                    wxerrcode = -1;
                    wxerrinfo = "二维码拉取失败";
                    //回调登陆失败信息
                    do_login_response(wxerrcode, wxerrinfo);
                    return true;
                }
                JSONObject jsonRoot = new JSONObject(tmpstr);
                String atoken = jsonRoot.getString("access_token");

                tmpstr = httpget("https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + atoken + "&type=2");
                if (isEmpty(tmpstr)) {
                    wxerrcode = -1;
                    wxerrinfo = "二维码拉取失败";
                    //回调登陆失败信息
                    do_login_response(wxerrcode, wxerrinfo);
                    return true;
                }
                jsonRoot = new JSONObject(tmpstr);
                String ticket = jsonRoot.getString("ticket");
                //授权二维码参数
                String timestamp = String.valueOf(System.currentTimeMillis());
                String noncestr = getRandomString(32);
                tmpstr = String.format("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s", APP_ID, noncestr, ticket, timestamp);
                String sign = get_sha1(tmpstr);
                // From here, results arrive only through the listener's callbacks: first the QR
                // image, then a scan, then onAuthFinish.
                diffDevOAuth.auth(APP_ID, "snsapi_userinfo",
                        noncestr, timestamp, sign, listener);
            }
            else
            {
                //==============================================================================
                //安卓集成SDK的方式
                applog("正在尝试 微信常规授权登录流程(调起微信)，\n请授权");
                //==============================================================================
                if (!api.registerApp(APP_ID)) {
                    wxerrinfo = "fail to registerApp to wx";
                    return false;
                }
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";   //作用范围，snsapi_userinfo是个人
                req.state = "none";     //用于保持请求和回调的状态，授权请求后原样带回给第三方
                if (!api.sendReq(req)) {
                    wxerrinfo = "微信授权失败：无法调出微信";
                    return false;
                }
            }
            // In both authorization routes, true here means only that the request was started; the
            // outcome comes later through do_login_response.
            return  true;
        }
        catch (Exception ex)
        {
            wxerrinfo = ex.getMessage();
            applog("wxlogin: " + wxerrinfo);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Log.i(LOG_TAG,"WXEntryActivity onCreate i");
        super.onCreate(bundle);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        //获取用户同意授权的code
        api.handleIntent(getIntent(), this);
        Log.i(LOG_TAG,"WXEntryActivity onCreate o");
    }

    @Override
    //当微信返回数据时，会调用到这个回调
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(LOG_TAG,"WXEntryActivity onReq i");
        Log.i(LOG_TAG,"WXEntryActivity onReq o");
    }

    @Override
    public void onResp(BaseResp paramBaseResp) {
        Log.i(LOG_TAG,"WXEntryActivity onResp i " + paramBaseResp.errCode + ", " + paramBaseResp.errStr);
        resp = paramBaseResp;
        wxerrcode = paramBaseResp.errCode;
        wxerrinfo = paramBaseResp.errStr;
        if (wxerrcode == - 1) {
            String err = "系统繁忙，请稍候再试。(未上架应用，单日接口调用量限制为100次)";
            wxerrinfo = err;
            do_login_response(wxerrcode, err);
            finish();
            Log.i(LOG_TAG,"WXEntryActivity onResp o");
            return;
        }
        //这里用于识别认证和分享的消息
        boolean isAuthResp = true;
        try {
            // Type 1 marks an authorization response. If getType throws, the response is still
            // treated as authorization.
            isAuthResp = paramBaseResp.getType() == 1;
        }
        catch (Exception ex) {
        }
        if (isAuthResp) {
            //如果用户同意授权则返回一个code,拿着这个code就可以请求微信信息了
            if (wxerrcode == 0) {
                wxerrinfo = "";
                // A successful authorization carries the code, which the background thread
                // exchanges for user info before reporting.
                String code =  ((SendAuth.Resp) paramBaseResp).code;
                Log.i(LOG_TAG,"您已授权登录，正在获取您的微信昵称");
                get_wxuserinfo_in_thread_and_response_to_myapp(code);
            } else do_login_response(wxerrcode, wxerrinfo);
        }
        // Every path closes the activity, whether the response was authorization, a failure or
        // another type.
        finish();
        Log.i(LOG_TAG,"WXEntryActivity onResp o");
    }
}
