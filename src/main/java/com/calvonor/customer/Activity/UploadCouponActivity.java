/*
 * Lets the user attach a photo of a bill to a coupon and upload it, then moves on to the feedback
 * screen. The upload button or the dialog's "Upload Now" opens a bottom sheet. There the user
 * picks camera or gallery. Each choice first checks the camera and storage permissions, and if
 * they are missing the flow continues in onRequestPermissionsResult. The picked image comes back
 * in onActivityResult under request code 22 or 33. It is shrunk by ImageUtils into a file, wrapped
 * as a multipart part and posted with couponId. The temporary file is deleted once the call ends.
 * Back is blocked, so the only ways out are skipping or a successful upload, and both go through
 * openFeedback.
 */
package com.calvonor.customer.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.utils.ImageUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Part;

public class UploadCouponActivity extends BackButtonActivity {

    private Button uploadButton;
    private TextView laterButton;
    private TextView couponStatus;
    /**
     * Where the camera app is told to write the full photo. It is set in takePicture and read back
     * when request 22 returns. It is kept in the saved state because the activity can be recreated
     * while the camera is in front.
     */
    private Uri cameraImageUri;
    /**
     * Peek height is 0, so when collapsed the sheet is fully hidden. It only appears through
     * expandBottomSheet.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Read from the "coupon_id" launch extra. It is sent with the upload and carried into the
     * feedback screen.
     */
    private String couponId;
    /**
     * Reward amount as text, formatted into the bill_upload_check message on screen and in the
     * dialog.
     */
    private String moneyUploadBill;
    private SharedPreferences preferences;
    private TextView uploadBillMsg;

    private Tracker tracker;


    @Override
    protected int getMainLayout() {
        return R.layout.upload_bill_layout;
    }

    private String foomMoneyStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Upload Bill");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }


        //----------------------Send track to google analytics---------------------------------------------------//
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getDefaultTracker();
        preferences = PreferenceManager.getDefaultSharedPreferences(getCurrentActivity());
        // Falls back to "20.0" when the preference has never been stored.
        moneyUploadBill = preferences.getString(getString(R.string.cfg_money_upload_bill),"20.0");
        uploadBillMsg = findViewById(R.id.upload_bill_msg);
        uploadBillMsg.setText(String.format(getString(R.string.bill_upload_check), moneyUploadBill));

        uploadButton = findViewById(R.id.upload_bill_btn);
        laterButton = findViewById(R.id.upload_bill_later);
        couponStatus = findViewById(R.id.couponStatus);

        if (getIntent() != null) {
            couponId = getIntent().getExtras().getString("coupon_id");
            foomMoneyStatus = getIntent().getExtras().getString("foom_money_status");
            // The status text is only replaced when the extra is present; otherwise the layout's
            // own text stays.
            if (foomMoneyStatus != null){
                couponStatus.setText(foomMoneyStatus);
            }

        }

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandBottomSheet();
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUploadDialog();
            }
        });

        // Peek height 0 together with STATE_COLLAPSED keeps the sheet out of sight until one of
        // the upload buttons expands it.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }


    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose. "Upload Now"
     * opens the picker sheet, and "Skip" goes to feedback without uploading anything.
     */
    private void showUploadDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("UPLOAD BILL");
        builder.setMessage(String.format(getString(R.string.bill_upload_check), moneyUploadBill));
        builder.setCancelable(false);

        builder.setPositiveButton("Upload Now",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                expandBottomSheet();
            }
        });
        builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openFeedback();
            }
        });

        builder.show();
    }


    private void expandBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Both CAMERA and WRITE_EXTERNAL_STORAGE must already be granted to go straight to the camera.
     * Otherwise both are requested together, and the answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE_CAMERA.
     */
    private void requestCameraPermissions() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            ActivityCompat
                    .requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, FoomConstants.PERMISSION_REQUEST_CODE_CAMERA);
        }
    }

    /**
     * Passing EXTRA_OUTPUT makes the camera app write the full-size image to our file instead of
     * returning a thumbnail. Request code 22 is matched in onActivityResult.
     */
    public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = createImageFile();
        // createImageFile returns null when the Pictures subfolder neither exists nor can be
        // created.
        if (imageFile == null) {
            Toast.makeText(this, "Unable to save a photo here. Please allow storage access.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(this, "com.calvonor.customer.provider", imageFile);
        } else {
            cameraImageUri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, 22);
    }

    /**
     * Only builds a path under the public Pictures/CameraDemo folder, creating the folder if
     * needed; the image file itself is left to the camera app. The name follows
     * IMG_yyyyMMdd_HHmmss.jpg, so two captures within the same second get the same name.
     */
    private static File createImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraDemo");
        File imageFile = null;
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            imageFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        return imageFile;
    }

    /**
     * Needs the same two permissions as the camera path. Without them the picker opens later from
     * onRequestPermissionsResult under PERMISSION_REQUEST_CODE_GALLERY. The result comes back
     * under request code 33.
     */
    private void pickImageFromGallery() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent chooseImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            chooseImageIntent.setType("image/");
            startActivityForResult(chooseImageIntent, 33);
        } else {
            ActivityCompat
                    .requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, FoomConstants.PERMISSION_REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Copies whatever the content Uri points at into a fixed cache file named image.jpg, so each
     * call overwrites the previous copy. It returns that file's path, or null if any step throws.
     */
    public String getPathForContentSchemeUris(Context context, Uri uri) {
        String filePath = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            File file = new File(getCacheDir(), "image.jpg");
            OutputStream out = new FileOutputStream(file);
            // Copies in 1 KB chunks until read reports end of stream with -1.
            byte[] buf = new byte[1024];
            try {
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                filePath = file.getPath();
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }
        return filePath;
    }

    /**
     * A null file means ImageUtils could not produce one from the chosen image. In that case a
     * toast is shown and nothing is sent.
     */
    private void uploadFile(File file) {
        if (file == null) {
            Toast.makeText(this, "Unable to read this picture. Please choose another one.", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestBody requestBodyFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part fileUploadPart = MultipartBody.Part.createFormData("file", file.getName(), requestBodyFile);
        uploadBill(fileUploadPart, file);
    }

    /*upload bill*/
    private void uploadBill(@Part MultipartBody.Part file, final File sourceFile) {
        ApiService apiService;
        try {
            apiService = ApiAdapter.getApiService(this);
        } catch (ConnectionOfflineException e) {
            handleOfflineException();
            sourceFile.delete();
            return;
        }
        Call<BasicResponse> call = apiService.uploadUserBill(couponId, file);
        // The progress indicator is shown once the call is built. It is hidden again in
        // updateProgress.
        toggleProgress(true, getString(R.string.uploading));
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object response) {
                handleResponse((BasicResponse) response);
            }

            public void handleResponse(BasicResponse response) {
                sourceFile.delete();
                // Success is decided by the response code inside the body. On 200 a toast is shown
                // and the user moves to feedback. Otherwise an error dialog shows the server's
                // message, or "Unknown Error" when none is given.
                if (response.getResponseCode() == 200) {
                    Toast.makeText(getCurrentActivity(), "Bill uploaded!", Toast.LENGTH_LONG).show();
                    openFeedback();
                } else {
                    String errorMessage = response.getError() != null ? response.getError().getMessage() : "Unknown Error";
                    showAlertDialog(getString(R.string.error), errorMessage, false);
                }
            }

            @Override
            public boolean updateProgress(boolean isSuccessful) {
                boolean value = false;
                try {
                    toggleProgress(false);
                    value = true;
                } catch (IllegalArgumentException e) {
                }
                return value;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // The base callback's failure handling runs first, then the temporary file is
                // removed.
                super.onFailure(call, t);
                sourceFile.delete();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera result is read from cameraImageUri rather than from data, because the output
        // location was given up front.
        if (resultCode == RESULT_OK && requestCode == 22) {
            Bitmap bitmap = ImageUtils.reduceImageSizer(getCurrentActivity(), cameraImageUri);
            File file = ImageUtils.createFileFromBitmap(bitmap, getCurrentActivity(), cameraImageUri);
            uploadFile(file);
        }
        // For the gallery, the picked image's Uri comes from data.getData(). The same
        // shrink-to-file step is applied as for the camera.
        if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Bitmap bitmap = ImageUtils.reduceImageSizer(getCurrentActivity(), uri);
                File file = ImageUtils.createFileFromBitmap(bitmap, getCurrentActivity(), uri);
                uploadFile(file);
            }
        }
    }

    /*Bottom sheet options selection*/
    public void onBottomSheetOptionClick(View view) {
        switch (view.getId()) {
            case R.id.txtTakePhoto:
                requestCameraPermissions();
                break;
            case R.id.txtChoosePhoto:
                pickImageFromGallery();
                break;
        }
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == FoomConstants.PERMISSION_REQUEST_CODE_CAMERA) {
            // Results come back in the order requested: index 0 is CAMERA and index 1 is
            // WRITE_EXTERNAL_STORAGE. Both must be granted before the camera opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                    PackageManager.PERMISSION_GRANTED) {
                takePicture();
            }
        } else if (requestCode == FoomConstants.PERMISSION_REQUEST_CODE_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                    PackageManager.PERMISSION_GRANTED) {
                // Once permission is granted here, the picker opens directly against external
                // images and returns under the same request code 33.
                Intent chooseImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(chooseImageIntent, 33);
            }
        }
    }

    /**
     * Feedback receives only the coupon id, inside a new CouponDashboardDetails serialized to JSON
     * under "coupon_details_obj". This activity then finishes, so it is not left on the back
     * stack.
     */
    private void openFeedback() {
        Intent feedbackIntent = new Intent(getCurrentActivity(), FeedbackActivity.class);
        CouponDashboardDetails couponDetails = new CouponDashboardDetails();
        couponDetails.setCouponId(couponId);
        feedbackIntent.putExtra("coupon_details_obj", new Gson().toJson(couponDetails));
        startActivity(feedbackIntent);
        getCurrentActivity().finish();
    }

    /**
     * Keeps the pending camera Uri as a string so a recreated activity can still find the photo
     * when request 22 returns.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    /**
     * Restores cameraImageUri only if it was saved, so a recreation before any capture leaves it
     * null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }


    /**
     * A screen view is sent on every resume, including returns from the camera and gallery.
     */
    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName("Upload Bill Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;

        // The home arrow is routed to onBackPressed. That method is overridden below, so the arrow
        // only shows the reminder toast.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    /**
     * super is not called, so back never closes this screen. The user must skip or finish an
     * upload.
     */
    @Override
    public void onBackPressed(){
        Toast.makeText(this,"please skip or submit bill",Toast.LENGTH_SHORT).show();
    }
}
