/*
 * Sends MyRequest parameters to the server over OkHttp and reports results through the default
 * EventBus instead of return values. asyncPost and asyncPostWeb serialize the params map as a JSON
 * body and enqueue the call: asyncPost parses a successful reply into the caller's class,
 * asyncPostWeb wraps the raw text in ResponsePay, and both post an EventMessage on HTTP errors or
 * I/O failure. syncPost blocks the calling thread and sends the same map as form fields. All three
 * share one OkHttpClient. The rest are standalone helpers for timestamps, raw resources, QR code
 * text, locale codes, Base64, MD5 and connectivity.
 */
package ai.rocker.vsip.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hugo.weaving.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class Server {
    private static final String TAG = "Server";

    /**
     * Request classes build their endpoint URL by appending a path to this base.
     */
    public static final String SERVER_URL = "https://m.server.example:55816/";
    public static final String SIP_DOMAIN = "app.server.example:50000";
    public static final String SERVER_HELP = "http://m.server.example/help";
    /**
     * Content type of the async JSON bodies; syncPost uses form encoding instead.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final String RESULT_OK = "0";
    public static final String RESULT_ERR = "-1";

    public static final String GIRL_TYPE_NEW = "new";
    public static final String GIRL_TYPE_ALL = "all";

    /**
     * One client shared by every call, so its connection pool and dispatcher threads are reused
     * across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns at once; the reply is handled later on an OkHttp background thread, so EventBus
     * subscribers with the default thread mode receive it on that thread.
     */
    public static void asyncPostWeb(MyRequest request) {
        System.out.println("server api url: " + request.getApiUrl());

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = builder.create();

        // The params map serializes as one flat JSON object, so uuid "a" and token "b" give
        // {"uuid":"a","token":"b"}.
        String json = gson.toJson(request.getParameter());
        RequestBody body = RequestBody.create(JSON, json);

        // only the keys are logged, the values may hold passwords
        System.out.println("server api parameter: " + request.getParameter().keySet());

        Request r = new Request.Builder().url(request.getApiUrl()).post(body).build();
        client.newCall(r).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("IOException: " + e);
                // A failed connection or timeout becomes a message event asking the user to check
                // the network connection.
                EventBus.getDefault().post(new EventMessage("請確認是否有連線網路"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a status code from 200 to 299.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so it can be called only once
                    // per response.
                    String html = response.body().string();

                    System.out.println(html);

                    // Whatever the request type, the reply arrives as ResponsePay with the body
                    // text untouched, not parsed.
                    ResponsePay r = new ResponsePay(html);

                    EventBus.getDefault().post(r);
                } else {
                    // A non-2xx reply is only logged, and subscribers get the same network message
                    // as an I/O failure, so the two cases look identical to them.
                    System.out.println("Error Response: " + response.body().string());
                    EventBus.getDefault().post(new EventMessage("請確認是否有連線網路"));
                }
            }
        });
    }

    /**
     * The class c decides both how the JSON reply is parsed and which subscribers receive it;
     * asyncPost(loginRequest, ResponseLogin.class) delivers a ResponseLogin.
     */
    public static <T> void asyncPost(MyRequest request, final Class<T> c) {
        System.out.println("server api url: " + request.getApiUrl());

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = builder.create();

        String json = gson.toJson(request.getParameter());
        RequestBody body = RequestBody.create(JSON, json);

        // only the keys are logged, the values may hold passwords
        System.out.println("server api parameter: " + request.getParameter().keySet());

        Request r = new Request.Builder().url(request.getApiUrl()).post(body).build();
        client.newCall(r).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("IOException: " + e);
                EventBus.getDefault().post(new EventMessage("請確認是否有連線網路"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String jsonData = response.body().string();

                    // Final, transient and static fields of c are left unfilled, so a response
                    // class needs plain instance fields named like the JSON keys.
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                    Gson gson = builder.create();

                    // Gson fills fields whose names match JSON keys, ignores keys with no field,
                    // and leaves fields null when their key is missing.
                    T r = gson.fromJson(jsonData, c);
                    EventBus.getDefault().post(r);
                } else {
                    System.out.println("Error Response: " + response.body().string());
                    EventBus.getDefault().post(new EventMessage("請確認是否有連線網路"));
                }
            }
        });
    }

    /**
     * Parses the given JSON and posts the result at once on the calling thread with no network
     * call, producing the same event type asyncPost would; the default Gson also skips transient
     * and static fields.
     */
    public static <T> void asyncPostFake(String fakeData, final Class<T> c)
    {
        Gson gson = new Gson();

        T r = gson.fromJson(fakeData, c);
        EventBus.getDefault().post(r);
    }

    /**
     * Blocks until the reply arrives, so it must not run on the Android main thread, where network
     * calls throw NetworkOnMainThreadException; events are posted on the caller's thread.
     */
    public static <T> void syncPost(MyRequest request, final Class<T> c) {
        System.out.println("server api url: " + request.getApiUrl());

        FormBody.Builder formEncodingBuilder = new FormBody.Builder();

        HashMap<String, String> params = request.getParameter();
        for (String key : params.keySet()) {
            // Values go out form-encoded, with uuid "a" and token "b" sent as uuid=a&token=b,
            // unlike the JSON bodies of the async methods; FormBody.Builder.add throws on a null
            // value.
            formEncodingBuilder.add(key, params.get(key));
            System.out.println("server api parameter: " + key);
        }

        RequestBody body = formEncodingBuilder.build();

        Request r = new Request.Builder().url(request.getApiUrl()).post(body).build();

        try {
            Response response = client.newCall(r).execute();
            if (response.isSuccessful()) {
                String jsonData = response.body().string();

                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                Gson gson = builder.create();

                T returnObj = gson.fromJson(jsonData, c);
                EventBus.getDefault().post(returnObj);
            } else {
                System.out.println("Error Response: " + response.body().string());
                EventBus.getDefault().post(new EventMessage("請確認是否有連線網路"));
            }
        } catch (IOException e) {
            // A connection failure posts the same network message as a non-2xx reply.
            System.out.println("IOExceptioin: " + e);
            EventBus.getDefault().post(new EventMessage("請確認是否有連線網路"));
        }
    }

    // returns s2 if s1 is null or empty
    public static String isEmptyDefaultValue(String s1, String s2) {
        return (s1 != null && !s1.isEmpty()) ? s1 : s2;
    }

    /**
     * Formats the current time in the default time zone as year, month, day, 24-hour hour, minute
     * and second with no separators, giving 14 digits.
     */
    public static String getTimeStamp() {
        Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(nowDate);
    }

    /**
     * Month/day plus 24-hour time with no year, a short label of 11 characters.
     */
    public static String getAwardTime() {
        Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        return sdf.format(nowDate);
    }

    /**
     * Reads a raw resource fully as UTF-8 text in chunks of up to 1024 chars; the finally closes
     * the input stream even when reading or decoding throws.
     */
    public static String parseResource(Context c, int rawId) throws IOException {
        InputStream inputStream = c.getResources().openRawResource(rawId);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                new InputStreamReader(inputStream, "UTF-8"));
            int n;
            // read returns -1 only at end of stream, and the last chunk may hold fewer than 1024
            // chars, so only the first n are written.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        return writer.toString();
    }

    /**
     * Returns the first substring of the form bazaar_id=<digits>&store_id=<digits>, keys included,
     * so "x&bazaar_id=12&store_id=34&y=1" gives "bazaar_id=12&store_id=34"; the keys must be
     * adjacent and in that order, otherwise the result is empty.
     */
    public static String getQRCodeFilterValue(String qrcode) {
        String filterValue = "";

        Pattern p = Pattern.compile("bazaar_id=(\\d+)&store_id=(\\d+)");
        Matcher m = p.matcher(qrcode);

        if (m.find()) {
            filterValue = m.group();
        }

        return filterValue;
    }

    /**
     * Two passes: the regex finds "store_id=34", then getStoreIdNumber takes its digits, so
     * "a&store_id=34&b" gives "34" and text without store_id gives empty; the Hugo DebugLog
     * annotation logs arguments, result and timing in debug builds.
     */
    @DebugLog
    public static String getStoreId(String qrcode) {
        String filterValue = "";

        Pattern p = Pattern.compile("store_id=(\\d+)");
        Matcher m = p.matcher(qrcode);

        if (m.find()) {
            filterValue = getStoreIdNumber(m.group());
        }

        return filterValue;
    }

    /**
     * Only called with a match of store_id=\d+, whose only digits are the id, so the first digit
     * run is the whole id.
     */
    private static String getStoreIdNumber(String k) {
        String filterValue = "";

        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(k);

        if(m.find()) {
            filterValue = m.group();
        }

        return filterValue;
    }

    /**
     * Maps the default locale to a language code: "1" needs both zh and CN, so zh_TW gives empty;
     * English, Japanese and Korean match on language alone, so en_GB gives "2"; any other locale
     * gives the empty string.
     */
    public static String getLanguage() {
        String response = "";

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
            && country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            response = "1";
        } else if (language.equals(Locale.ENGLISH.getLanguage())) {
            response = "2";
        } else if (language.equals(Locale.JAPANESE.getLanguage())) {
            response = "3";
        } else if (language.equals(Locale.KOREAN.getLanguage())) {
            response = "4";
        }
        return response;
    }

    /**
     * Encodes the string's bytes in the platform default charset, UTF-8 on Android; Base64.DEFAULT
     * wraps lines at 76 chars and ends non-empty output with a newline.
     */
    @DebugLog
    public static String getBase64(String s) {
        return new String(Base64.encode(s.getBytes(), Base64.DEFAULT));
    }

    /**
     * Both flags start true, so a network type the device reports as null counts as connected, and
     * a null manager ends in the caught exception with the result true; false comes only when
     * mobile and Wi-Fi info both exist and neither is connected or connecting.
     */
    public static boolean isNetwork(Context mContext) {
        boolean is3g = true;
        boolean isWifi = true;

        ConnectivityManager manager = (ConnectivityManager) mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                is3g = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            }

            if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (!is3g && !isWifi) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hex MD5 of the string's default-charset bytes; BigInteger with signum 1 reads the 16 digest
     * bytes as unsigned, so no minus sign appears, and if MD5 is unavailable the result stays
     * empty.
     */
    @DebugLog
    public static String getMD5(String s) {

        String md5s = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            BigInteger hash = new BigInteger(1, md.digest());
            md5s = hash.toString(16);
            // toString(16) drops leading zeros, so a digest beginning with byte 0x0a yields 31
            // chars starting "a", and the loop pads it back to 32 starting "0a".
            while (md5s.length() < 32) {
                md5s = "0" + md5s;
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        return md5s;
    }

}
