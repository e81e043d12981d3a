/*
 * Wraps one contact shield engine behind a lazily built singleton and links it to the app's key
 * server. Own periodic keys are read from the engine, Base64-encoded and posted. Shared keys come
 * back either as a zip unpacked to external storage or as a JSON list saved through the
 * application object. startContactCtrl makes sure the engine runs, starting it with a
 * PendingIntent to the background checking service if needed, then may feed stored key files to
 * it, registers a Bluetooth state receiver and posts a persistent notification. Engine results
 * arrive through Task listeners, so each method returns before its work is done.
 */
package com.huawei.hms.contactshield;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import lib.app.base.bean.BaseResponse;
import lib.app.base.bean.PersonKeyVo;
import lib.app.base.config.ConfigKeys;
import lib.app.base.net.ApiManager;
import lib.app.base.net.ApiUrls;
import lib.app.base.net.ResponseCallback;
import lib.app.base.receiver.BleListenerReceiver;
import lib.app.base.util.DebugLog;
import lib.app.base.util.DeviceUtil;
import lib.app.base.util.SpUtil;
import lib.app.base.util.ToastUtil;
import lib.app.base.util.UuidUtil;
import lib.json.mapper.JsonMapper;

import com.lorbenia.xingchengka.R;
import com.lorbenia.xingchengka.application.MyApplication;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMS_Utils {

    /**
     * Assigned only in getInstance, just before the first instance is created; since the
     * constructor is private, any instance method can rely on it being set.
     */
    private static ContactShieldEngine mEngine;
    /**
     * Volatile because it is written from task callbacks in startContactCtrl and read through
     * isSdkRunning() from other threads.
     */
    private volatile boolean isSdkRunning=false;
    /**
     * Last notification built by setNotification; each call replaces it, and it is always posted
     * under id 0, so the new one replaces the old on screen.
     */
    private Notification notification;

    private NotificationManager manager;
    /**
     * When true, the next start in startContactCtrl also submits the stored key files; putKeyFiles
     * sets it back to false once the engine finishes that submission, whether or not it succeeded.
     */
    private boolean shouldCountContact=false;
    private static HMS_Utils hmsUtils;
    /**
     * Holds only the receiver from the latest registerBluetoothReceiver call.
     */
    private BleListenerReceiver bleListenerReceiver=null;

    /**
     * synchronized so threads racing on first use cannot build two instances or fetch the engine
     * twice; the engine is fetched before the instance exists.
     */
    public static synchronized HMS_Utils getInstance() {
        if (hmsUtils == null) {
            mEngine =
                    ContactShield.getContactShieldEngine(MyApplication.getInstance());
            hmsUtils=new HMS_Utils();
        }
        return hmsUtils;
    }

    /**
     * Private so getInstance is the only way in; caches the system notification manager used by
     * setNotification and cancelNotification.
     */
    private HMS_Utils() {
        manager= (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    //老方法 上传加传参以前的
    public void uploadContactKeys(){
        // Filled inside the callback below, after this method has already returned.
        List<PersonKeyVo> personKeyVoList=new ArrayList<>();
        mEngine.getPeriodicKey()
                .addOnCompleteListener(new OnCompleteListener<List<PeriodicKey>>() {
                    @Override
                    public void onComplete(Task<List<PeriodicKey>> task) {
                        // On failure nothing is uploaded and no retry is made.
                        if (!task.isSuccessful()) {
                            DebugLog.log("获取本地密钥失败" + task.getException());
                            return;
                        }

                        DebugLog.log("本地密钥", "getKeysButtonOnClick getKeySize: " + task.getResult().size());

                        List<PeriodicKey> periodicKeys = task.getResult();
                        for (int i = 0; i < periodicKeys.size(); i++) {
                            PersonKeyVo person = new PersonKeyVo();

                            // NO_WRAP keeps each encoded key on one line with no trailing newline.
                            person.setContent(Base64.encodeToString(periodicKeys.get(i).getContent(), Base64.NO_WRAP));
                            person.setInitialRiskLevel(periodicKeys.get(i).getInitialRiskLevel());
                            personKeyVoList.add(person);
                        }
                        JSONObject jsonObject=new JSONObject();
                        JSONArray jsonArray=new JSONArray();
                        // Each array element here is the key's JSON text as a string value, not a
                        // nested object as in uploadContactKeysNew.
                        for (int i = 0; i <personKeyVoList.size() ; i++) {
                            jsonArray.put(JsonMapper.toJson(personKeyVoList.get(i)));
                        }

                        // A JSONException is only printed, so the post still goes out with
                        // whatever fields were set before it.
                        try {
                            jsonObject.put("uuid",MyApplication.getInstance().getUuidResponse().getUuid());
                            jsonObject.put("type","01");
                            jsonObject.put("dataList",jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ApiManager.getInstance().post(ApiUrls.UPLOAD_URL, jsonObject, new ResponseCallback() {
                            @Override
                            public void onFailure(int code, String message) {
                                DebugLog.log("请求失败" + ApiUrls.DOWNLOAD_URL);
                            }

                            @Override
                            public void onSuccess(String result) {
                                DebugLog.log("返回报文" + result);
                                BaseResponse baseResponse = JsonMapper.fromJson(result, BaseResponse.class);
                                // Success needs status "1" and code "00" together; any other pair
                                // is logged with the error description.
                                if (baseResponse.getStatus().equals("1") && baseResponse.getCode().equals("00")) {
                                    //上传成功
                                    DebugLog.log("上传key成功");
                                } else {
                                    DebugLog.log("接口返回失败" + baseResponse.getErrorDesc() + ApiUrls.UPLOAD_URL);
                                }
                            }
                        });
                    }
                });


    }




    //新方法 上传加传参
    public void uploadContactKeysNew() {

        // Keys are read only after the engine reports it is running; if it is not, a toast asks
        // the user to turn on Bluetooth and restart, and nothing is sent.
        mEngine.isContactShieldRunning()
                .addOnSuccessListener(running -> {
                    //只有开启了接触卫士才能获取到key

                    if (running) {
                        List<PersonKeyVo> personKeyVoList=new ArrayList<>();
                        mEngine.getPeriodicKey()
                                .addOnCompleteListener(task -> {
                                    if (!task.isSuccessful()) {
                                        DebugLog.log("获取本地密钥失败" + task.getException());
                                        return;
                                    }

                                    DebugLog.log("本地密钥", "getKeysButtonOnClick getKeySize: " + task.getResult().size());

                                    List<PeriodicKey> periodicKeys = task.getResult();
                                    for (int i = 0; i < periodicKeys.size(); i++) {
                                        PersonKeyVo person = new PersonKeyVo();
                                        person.setContent(Base64.encodeToString(periodicKeys.get(i).getContent(), Base64.NO_WRAP));
                                        person.setInitialRiskLevel(periodicKeys.get(i).getInitialRiskLevel());
                                        // Besides content and risk level, this version also sends
                                        // each key's lifetime and valid time.
                                        person.setPeriodKeyLifeTime(periodicKeys.get(i).getPeriodicKeyLifeTime());
                                        person.setPeriodKeyValidTime(periodicKeys.get(i).getPeriodicKeyValidTime());
                                        personKeyVoList.add(person);
                                    }
                                    final JSONObject jsonObject = new JSONObject();
                                    final JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < personKeyVoList.size(); i++) {
                                        try {
                                            // Each key's JSON is parsed back into a JSONObject so
                                            // the array holds nested objects; a key whose JSON
                                            // fails to parse is left out of the array.
                                            jsonArray.put(new JSONObject(JsonMapper.toJson(personKeyVoList.get(i))));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            DebugLog.log("放在数组中的数据" + jsonArray.get(i));
                                        } catch (JSONException e) {
                                            DebugLog.log("异常");
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        //uuid加密后上传
                                        jsonObject.put("uuid", UuidUtil.encode(MyApplication.getInstance().getUuidResponse().getUuid()));
                                        jsonObject.put("type", "01");
                                        jsonObject.put("dataList", jsonArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // postWithUuid receives the raw uuid as its own argument,
                                    // while the body's uuid field carries the encoded form.
                                    ApiManager.getInstance().postWithUuid(MyApplication.getInstance().getUuidResponse().getUuid(), ApiUrls.UPLOAD_URL, jsonObject, new ResponseCallback() {
                                        @Override
                                        public void onFailure(int code, String message) {
                                            DebugLog.log("请求失败" + ApiUrls.DOWNLOAD_URL);
                                        }

                                        @Override
                                        public void onSuccess(String result) {

                                            DebugLog.log("返回报文" + result);
                                            BaseResponse baseResponse = JsonMapper.fromJson(result, BaseResponse.class);
                                            if (baseResponse.getStatus().equals("1") && baseResponse.getCode().equals("00")) {
                                                //上传成功
                                                DebugLog.log("上传key成功");
                                            } else {
                                                DebugLog.log("接口返回失败" + baseResponse.getErrorDesc() + ApiUrls.UPLOAD_URL);
                                            }
                                        }
                                    });


                                });
                    } else {
                        DebugLog.log("不在运行");
                        ToastUtil.show(MyApplication.getInstance(),"如需上传数据请您先打开蓝牙开关后重新启动应用");
                    }
                });
    }

    /**
     * Clears every notification this app posted through the manager, not just id 0.
     */
    public void cancelNotification(){
        manager.cancelAll();
    }

    //老方法 接口下载参数
    public void downloadContactKeys(){
        // Both times are compared in whole seconds while the stored value is in milliseconds.
        // Example: stored 1,000,000 ms gives 1000 s; at now 1200 s the gap is 200, not over 300,
        // so no request is made; at 1301 s it downloads.
        long nowSeconds=System.currentTimeMillis()/1000;
        long lastDownloadSeconds=SpUtil.getLong(ConfigKeys.LAST_DOWNLOAD_TIME)/1000;
        if (nowSeconds-lastDownloadSeconds>300L){
            // 距上次下载超过5分钟才下载
            ApiManager.getInstance().get(ApiUrls.DOWNLOAD_URL, new ResponseCallback() {
                @Override
                public void onFailure(int code, String message) {
                    DebugLog.log("下载异常",message);
                }

                @Override
                public void onSuccess(String result) {
                    // The response string is handed to unzipFile as the path of a local zip file;
                    // the timestamp is saved only when unpacking succeeds, so after a failure the
                    // next call may try again at once.
                    boolean unzipped=unzipFile(result);
                    if (unzipped){
                        SpUtil.put(ConfigKeys.LAST_DOWNLOAD_TIME,System.currentTimeMillis());
                    }else {
                        DebugLog.log("解压缩失败");
                    }
                }
            });
        }else {
            DebugLog.log("未到达6小时不下载");
        }

    }


    //新方法 接口下传参
    public void downloadContactKeysNew() {

        DebugLog.log("下载共享密钥");
        // Unlike downloadContactKeys there is no time throttle here; every call posts a request
        // whose body carries only type "01".
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type","01");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.getInstance().post(ApiUrls.DOWNLOAD_URL, jsonObject, new ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                DebugLog.log("请求失败"+ApiUrls.DOWNLOAD_URL);
            }

            @Override
            public void onSuccess(String result) {
                DebugLog.log("返回报文"+result);
                List<PersonKeyVo> personKeyVoList=new ArrayList<>();
                BaseResponse baseResponse = JsonMapper.fromJson(result, BaseResponse.class);

                // Needs status "1" and code "00"; otherwise the error description is logged and
                // nothing is saved.
                if (baseResponse.getStatus().equals("1")&&baseResponse.getCode().equals("00")){
                    //返回成功
                    //返回结果不为空时进行解析和保存
                    if (baseResponse.getResult().size()>0){
                        List<String> keyList=baseResponse.getResult();

                        //去重
                        HashSet<String> uniqueKeys = new HashSet<>(keyList);
                        // Duplicates are dropped by exact string match and the response list is
                        // rewritten in place; HashSet keeps no order, so keys end up in arbitrary
                        // order. Example: [a, b, a] becomes two entries.
                        keyList.clear();
                        keyList.addAll(uniqueKeys);

                        for (String item:keyList
                        ) {
                            // Each string is itself a JSON object, parsed into a PersonKeyVo.
                            personKeyVoList.add(JsonMapper.fromJson(item,PersonKeyVo.class));
                        }

                        // saveKeys gets the whole deduplicated list in one call.
                        MyApplication.getInstance().saveKeys(personKeyVoList);
                        DebugLog.log("下载结束,去重结果"+personKeyVoList.size());

                    }else {
                        // saveKeys is not called when the result list is empty.
                        DebugLog.log("暂无数据");
                    }
                }else {
                    //接口问题
                    DebugLog.log("数据异常"+baseResponse.getErrorDesc()+ApiUrls.DOWNLOAD_URL);
                }
            }
        });

    }




    //解压缩备用
    public boolean unzipFile(String filePath) {
        // Unpacks each file entry of the zip at filePath into one flat folder under external
        // storage, creating the folder if absent. Returns true only when the whole archive is
        // read; any exception, including a missing input file, gives false, and files written
        // before the failure stay on disk.
        try {
            String outputPath = Environment.getExternalStorageDirectory() + "/tripcard/Publickeys";
            File file=new File(outputPath);
            if (!file.exists()){
                file.mkdirs();
            }
            try (InputStream is = new FileInputStream(filePath);
                 ZipInputStream zipIs = new ZipInputStream(is)) {
                ZipEntry zipEntry = zipIs.getNextEntry();
                // One 1 MiB buffer (1,048,576 bytes) is reused for every entry.
                int bufferSize = 1024 * 1024;// 1M
                byte[] buff = new byte[bufferSize];
                while (zipEntry != null) {
                    if (!zipEntry.isDirectory()) { // 如果是文件，就先写出文件，再读取文件内容写进去
                        //目前只取解压缩文件名

                        String entryName= zipEntry.getName();
                        // Only the text after the last '/' is kept, so archive folders are
                        // flattened and same-named files from different folders overwrite each
                        // other; a name with no '/' gives lastIndexOf -1, so substring(0) keeps it
                        // whole.
                        String fileName = entryName.substring(entryName.lastIndexOf("/")+1);
                        File tempFile = new File(outputPath + File.separator + fileName);
                        tempFile.createNewFile();
                        try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                            int length;
                            // ZipInputStream.read returns data of the current entry only and -1 at
                            // its end, so this loop copies exactly one entry.
                            while ((length = zipIs.read(buff)) > 0) {
                                fos.write(buff, 0, length);
                            }
                        }
                    }
                    zipEntry = zipIs.getNextEntry();
                }
            }
            DebugLog.log("密钥解压结束");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("解压异常","unzipFile Exception" + e.toString());

            return false;
        }
    }


    /**
     * Returns the engine shared by all calls, set once the singleton exists.
     */
    public ContactShieldEngine getEngine() {
        return mEngine;
    }

    public boolean isSdkRunning() {
        return isSdkRunning;
    }


    /**
     * isSdkRunning takes the engine's answer first and becomes true again after a successful
     * start. Both branches end with the same three steps, but when the engine was not running they
     * wait for startContactShield to succeed; on failure only a log is written and isSdkRunning
     * stays false.
     */
    public void startContactCtrl() {
        mEngine.isContactShieldRunning()
                .addOnSuccessListener(running -> {
                    isSdkRunning=running;
                    if (!running) {
                        DebugLog.log("接触卫士未启动,重新启动");
                        Intent intent = new Intent(MyApplication.getInstance(), BackgroundContackCheckingIntentService.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT means repeated starts reuse one
                        // PendingIntent for the service and refresh its extras.
                        PendingIntent pendingIntent = PendingIntent.getService(MyApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        final Task<Void> task = mEngine.startContactShield(pendingIntent, ContactShieldSetting.DEFAULT);

                        task.addOnFailureListener(e -> DebugLog.log("启动接触卫士失败" + e.getMessage()));

                        task.addOnSuccessListener(v -> {
                                    DebugLog.log("启动接触卫士成功");
                                    isSdkRunning=true;
                                    if (shouldCountContact){
                                        putKeyFiles();
                                    }
                                    registerBluetoothReceiver();
                                    setNotification(true);
                                }
                        );
                    } else {
                        DebugLog.log("接触卫士已启动");
                        if (shouldCountContact){
                            putKeyFiles();
                        }
                        registerBluetoothReceiver();
                        setNotification(true);
                    }
                });
    }

    //注册蓝牙状态变化监听
    public void registerBluetoothReceiver(){
        // Each call builds and registers a fresh receiver for Bluetooth on/off changes on the
        // application context; the field keeps only the latest one.
        bleListenerReceiver=new BleListenerReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        MyApplication.getInstance().registerReceiver(bleListenerReceiver,intentFilter);
    }


    //上传keyfile并开启接触排查
    public void putKeyFiles() {
        // Reads from the folder unzipFile writes to; if that folder is missing or empty it returns
        // at once, leaving shouldCountContact unchanged.
        List<File> files = new ArrayList<>();
        File file=new File(Environment.getExternalStorageDirectory() + "/tripcard/Publickeys");
        if (file.isDirectory()&&file.listFiles().length>0){
            for (File keyFile:file.listFiles()) {
                //超过30天的密钥文件删除，其余参与计算
                if (System.currentTimeMillis()-keyFile.lastModified()>30L * 24 * 60 * 60 * 1000){
                    keyFile.delete();
                }else {
                    files.add(keyFile);
                }
            }
        }else {
            DebugLog.log("暂无文件，不需要进行诊断");
            return;
        }
        Intent intent = new Intent(MyApplication.getInstance(), BackgroundContackCheckingIntentService.class);


        PendingIntent.getService(MyApplication.getInstance(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Default diagnosis settings from an empty builder.
        DiagnosisConfiguration diagnosisConfiguration = new DiagnosisConfiguration.Builder().build();

        // 上传key文件，并配置诊断条件
        Task<Void> task = mEngine.putSharedKeyFiles(files, diagnosisConfiguration, "aaaaaaa");
        // onComplete runs on success and failure alike, so the flag is cleared either way and a
        // failed submission is not retried until it is set again.
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                DebugLog.log("上传key成功正在本地计算，计算结果出来之前先展示行程卡结果");
                shouldCountContact=false;
            }
        });

    }


    /**
     * Set before startContactCtrl so that the next start submits key files.
     */
    public void setShouldCountContact(boolean shouldCountContact){
        this.shouldCountContact=shouldCountContact;
    }


    //设置通知栏
    public void setNotification(boolean bluetoothOn){
        // For the three listed brands nothing is posted; the match is exact and case-sensitive.
        DebugLog.log("品牌"+DeviceUtil.getBrand());
        if (DeviceUtil.getBrand().equals("HUAWEI")||DeviceUtil.getBrand().equals("Meizu")||DeviceUtil.getBrand().equals("VIVO")){
            //这些品牌不发送常驻通知
        }else {
            // From Android 8.0 a channel is required; creating one again with the same id does not
            // add a second channel.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                Intent intent = new Intent();
                PendingIntent.getActivity(MyApplication.getInstance(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationChannel notificationChannel=new NotificationChannel("NoticeChannel",
                        "通知",
                        NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(notificationChannel);

                // bluetoothOn picks the running notice or the Bluetooth-off warning; both use id
                // 0, so one replaces the other.
                if (bluetoothOn){

                    notification=new Notification.Builder(MyApplication.getInstance(),"NoticeChannel")
                            .setContentTitle("应用正在后台运行")
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setContentText("如通知消失，请重新开启应用以保证应用正常提供服务")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),R.mipmap.ic_launcher))
                            .setAutoCancel(false)
                            .build();
                }else {

                    notification=new Notification.Builder(MyApplication.getInstance(),"NoticeChannel")
                            .setContentTitle("服务异常")
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setContentText("请开启蓝牙以保证服务正常运行")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),R.mipmap.ic_launcher))
                            .setAutoCancel(false)
                            .build();
                }

                // FLAG_NO_CLEAR keeps the notice when the user clears all notifications;
                // cancelNotification's cancelAll still removes it.
                notification.flags=Notification.FLAG_NO_CLEAR;
                manager.notify(0,notification);

            }else {
                // Before Android 8.0 NotificationCompat ignores the channel id, so no channel is
                // created here.
                if (bluetoothOn){
                    NotificationCompat.Builder builder_one=new NotificationCompat.Builder(MyApplication.getInstance(),"NoticeChannel");
                    builder_one.setContentTitle("应用正在后台运行");
                    builder_one.setContentText("如通知消失，请重新开启应用以保证应用正常提供服务");
                    builder_one.setWhen(System.currentTimeMillis());
                    builder_one.setVisibility(Notification.VISIBILITY_PUBLIC);
                    builder_one.setSmallIcon(R.mipmap.ic_launcher);
                    builder_one.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),R.mipmap.ic_launcher));
                    builder_one.setAutoCancel(false);
                    notification=builder_one.build();
                }else {
                    NotificationCompat.Builder builder_two = new NotificationCompat.Builder(MyApplication.getInstance(), "NoticeChannel");
                    builder_two.setContentTitle("服务异常");
                    builder_two.setVisibility(Notification.VISIBILITY_PUBLIC);
                    builder_two.setContentText("请开启蓝牙以保证服务正常运行");
                    builder_two.setWhen(System.currentTimeMillis());
                    builder_two.setSmallIcon(R.mipmap.ic_launcher);
                    builder_two.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),R.mipmap.ic_launcher));
                    builder_two.setAutoCancel(false);
                    notification=builder_two.build();
                }

                notification.flags=Notification.FLAG_NO_CLEAR;
                manager.notify(0,notification);

            }
        }

    }


}
