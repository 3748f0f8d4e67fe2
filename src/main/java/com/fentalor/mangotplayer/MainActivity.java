package com.fentalor.mangotplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.auth.AuthTokenStore;
import app.db.DbCopier;
import app.layout.ViewScaler;
import app.license.LicenseGate;
import app.license.LicenseListener;
import app.model.AccessToken;
import app.model.AuthInfo;
import app.model.PagedResult;
import app.net.AgreementChecker;
import app.net.ApiClient;
import app.net.ApiListener;
import app.store.MediaRepository;
import app.store.SqlDatabase;
import app.util.NetworkUtil;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.lib.PreferenceUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * [APP 초기화]
 * 앱 초기화
 */
public class MainActivity extends AppCompatActivity implements LicenseListener, Animation.AnimationListener, ApiListener {
    private MediaPlayer splashSound = null;

    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);
        initDisplayMetrics();

        AppGlobals.typeface = Typeface.createFromAsset(getAssets(), "fonts/DaolSansMango.ttf");

        LinearLayout loadingGroup = findViewById(R.id.loading_group);

        new ViewScaler(loadingGroup, this, this, 0);
        checkPermissionsThenStart();
    }

    @Override
    protected void onDestroy() {
        if (splashSound != null) {
            splashSound.release();
            splashSound = null;
        }
        super.onDestroy();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onAnimationStart(Animation anim) {
        splashSound.start();
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        if (AgreementChecker.isConnected(this)) {
            if (NetworkUtil.isMobileNetwork(this)) {
                AppGlobals.isMobileNetwork = true;
            } else {
                AppGlobals.isMobileNetwork = false;
            }

            Intent intent = getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    AppGlobals.intentSerial = data.getQueryParameter("serial");
                } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                    Parcelable[] extraNdefMsg = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    NdefMessage ndefMsg = (extraNdefMsg != null && extraNdefMsg.length > 0)
                            ? (NdefMessage) extraNdefMsg[0] : null;

                    if (ndefMsg != null) {
                        NdefRecord[] records = ndefMsg.getRecords();
                        for (NdefRecord rec : records) {
                            String paStr = new String(rec.getPayload());
                            if (paStr.startsWith("\u0002en")) paStr = paStr.replace("\u0002en", "");

                            if (!paStr.equals("com.fentalor.mangotplayer")) {
                                AppGlobals.intentSerial = paStr.trim();
                                AppGlobals.serialFromNfc = true;
                                break;
                            }
                        }
                    }
                }
            }

            AccessToken accessToken = new AuthTokenStore().loadToken(this);
            if (accessToken != null) {
                AppGlobals.setSerialCode(accessToken.getAccessToken());
                AppGlobals.setPlaylist(accessToken.getTokenType());

                if (!AppGlobals.isNotExpired(this, accessToken.getExpireDate())) {
                    checkAuthentication();
                    return;
                } else {
                    new AuthTokenStore().saveToken(this, null);
                    Toast.makeText(this, R.string.message_expire_date, Toast.LENGTH_SHORT).show();
                }
            } else {
                new AuthTokenStore().saveToken(this, null);
            }

            openPlayerActivity();
        } else {
            Toast.makeText(this, R.string.message_network_unconnect_not_run, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }


    @Override
    public void onLogin(String serial, PagedResult<AccessToken> result) {
        if (result != null && result.statusCode == 200) {
            String tokenKey = PreferenceUtil.getStringPref(this, "FCM_TOKEN_KEY", "");

            if (tokenKey == null || tokenKey.length() < 1) {
                Toast.makeText(this, R.string.message_token_error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                new MediaRepository().updateAuthExpire(serial, result.data.getExpireDate(), 1);
                new ApiClient(this, this).requestTokenKey(serial, tokenKey);
            }
        } else {
            if (result != null && result.statusCode == 400) {
                if (result.data != null && result.data.getExpireDate() != null) {
                    new MediaRepository().updateAuthExpire(serial, result.data.getExpireDate(), 0);
                }
                new AuthTokenStore().saveToken(this, null);
            } else {
                reAuthenticate();
            }
            openPlayerActivity();
        }
    }

    @Override
    public void onLoginError(int responseCode, String message) {
        reAuthenticate();
        openPlayerActivity();
    }


    @Override
    public void onVerified(String deviceToken, PagedResult<String> result) {

    }


    @Override
    public void onTokenSent(String fcmToken) {
        openPlayerActivity();
    }


    @Override
    public void onAccessCode(PagedResult<AuthInfo> result) {
    }


    @Override
    public void onCheckFailed(int mvcMode) {
        if (mvcMode == 1) {
            startAppInit();
        }
    }


    @Override
    public void onError(int responseCode, String message) {
        Toast.makeText(this, R.string.message_auth_work_failure, Toast.LENGTH_SHORT).show();
        finish();
    }


    private void checkPermissionsThenStart() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startLogin();
        }
        else if (checkStoragePermission() && checkPhoneStatePermission()) {
            startLogin();
        }
    }


    private void checkAuthentication() {
        MediaRepository dbHelper = new MediaRepository();
        int numOfAuths = dbHelper.countAuths();

        if (numOfAuths > 0) {
            loginWithCheckedAuth();
        } else {
            new AuthTokenStore().saveToken(this, null);
            openPlayerActivity();
        }
    }


    private void loginWithCheckedAuth() {
        MediaRepository dbHelper = new MediaRepository();

        AuthInfo authInfo = dbHelper.getCheckedAuth();
        if (authInfo != null) {
            new ApiClient(this, this).login(authInfo.getSerialCode(), true);
        } else {
            new AuthTokenStore().saveToken(this, null);
            openPlayerActivity();
        }
    }


    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        9465);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        9465);
            }
            return false;
        }

        return true;
    }


    @SuppressLint("MissingPermission")
    private boolean checkPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        9365);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        9365);
            }
            return false;
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppGlobals.deviceSerial = Build.getSerial();
                } else {
                    Field serialField = Build.class.getField("SERIAL");
                    AppGlobals.deviceSerial = (String) serialField.get(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;

        switch (requestCode) {
            case 9365:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }

                if (!granted) {
                    Toast.makeText(this, "기기 인증을 위해 핸드폰 접근 권한을 허용해 주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    checkPermissionsThenStart();
                }
                break;

            case 9465:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }

                if (!granted) {
                    Toast.makeText(this, "음원 재생을 위한 저장 공간이 필요합니다. 파일 저장 권한을 허용해 주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    checkPermissionsThenStart();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void initDisplayMetrics() {
        AppGlobals.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(AppGlobals.displayMetrics);
        AppGlobals.densityDpi = AppGlobals.displayMetrics.densityDpi;
        AppGlobals.density = AppGlobals.displayMetrics.density;

        if (AppGlobals.displayMetrics.widthPixels < AppGlobals.displayMetrics.heightPixels) {
            AppGlobals.shortSide = AppGlobals.displayMetrics.widthPixels;
            AppGlobals.longSide = AppGlobals.displayMetrics.heightPixels;
            AppGlobals.orientation = 0;
            AppGlobals.aspectRatio = (float) (AppGlobals.displayMetrics.heightPixels) / (float) (AppGlobals.displayMetrics.widthPixels);
        } else {
            AppGlobals.shortSide = AppGlobals.displayMetrics.heightPixels;
            AppGlobals.longSide = AppGlobals.displayMetrics.widthPixels;
            AppGlobals.orientation = 1;
            AppGlobals.aspectRatio = (float) (AppGlobals.displayMetrics.widthPixels) / (float) (AppGlobals.displayMetrics.heightPixels);
        }
    }


    private void startAppInit() {
        splashSound = MediaPlayer.create(this, R.raw.splash_sound);

        AppGlobals.resetState(this, getPackageName());
        registerFcmToken();
        new DbCopier().copyDatabase(this);
        new MediaRepository().migrate();
        migrateOldDatabase();

        startLogoAnimation();
    }


    private void registerFcmToken() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("mango_google");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            PreferenceUtil.putStringPref(this, "FCM_TOKEN_KEY", token);
        }
    }


    private void startLogoAnimation() {
        //애니메이션 적용
        LinearLayout logoLayout = (LinearLayout) findViewById(R.id.logo_layout);
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeIn.setAnimationListener(this);
        logoLayout.startAnimation(fadeIn);
        logoLayout.setVisibility(View.VISIBLE);
    }


    private void startLogin() {
        LicenseGate gate = new LicenseGate();
        gate.startLicenseCheck(this, null);
    }


    private void openPlayerActivity() {
        startActivity(new Intent(this, PlayerMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }


    private void reAuthenticate() {
        MediaRepository mediaRepository = new MediaRepository();
        AuthInfo authInfo = mediaRepository.getCheckedAuth();

        if (new AuthTokenStore().loadToken(this) != null && authInfo != null) {
            if (!AppGlobals.isNotExpired(this, authInfo.getExpireDate())) return;
        }

        new AuthTokenStore().saveToken(this, null);
    }


    private void migrateOldDatabase() {
        String v1Path = AppGlobals.databasePath + "player_data_v1.0.db";

        File v1DbFile = new File(v1Path);

        if (v1DbFile.exists()) {
            ArrayList<AuthInfo> authInfo = new ArrayList<>();

            SqlDatabase sqlDatabase = new SqlDatabase(v1Path);
            NativeCall aesKey = new NativeCall();

            String selectSql = "SELECT s_serial_code, n_auth_type, s_check_yn, s_device_id, s_company_name, s_expire_date, " +
                    "s_first_auth_date, s_playlist, s_product_name, n_enable FROM T_AUTH ORDER BY s_check_yn DESC";
            Cursor authCursor = sqlDatabase.query(selectSql);
            while (authCursor.moveToNext()) {
                authInfo.add(new AuthInfo(
                        authCursor.getString(0),
                        authCursor.getInt(1),
                        authCursor.getString(2),
                        new String(aesKey.encryptString(authCursor.getBlob(3))),
                        new String(aesKey.encryptString(authCursor.getBlob(4))),
                        new String(aesKey.encryptString(authCursor.getBlob(5))),
                        new String(aesKey.encryptString(authCursor.getBlob(6))),
                        new String(aesKey.encryptString(authCursor.getBlob(7))),
                        new String(aesKey.encryptString(authCursor.getBlob(8))),
                        authCursor.getInt(9)
                ));
            }
            authCursor.close();
            sqlDatabase.close();

            for (int i=0; i<authInfo.size(); i++) {
                new MediaRepository().insertAuth(authInfo.get(i));
            }

            new File(v1Path).delete();
        }
    }
}
