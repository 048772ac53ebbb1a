/*
 * Shows the signed-in customer's profile and lets them replace the profile picture, change the
 * password or log out. onCreate wires the views and fetches details from the server by the session
 * email; when offline it falls back to values cached in SessionHandler, and both paths end in
 * displayCustomerDetail, which also writes the money value back to the session. Tapping the
 * picture expands a bottom sheet whose options check permissions (request codes 100 and 1221) and
 * then open the camera (request 2) or the gallery picker (request 3). onActivityResult previews
 * the image, compresses it into a file and uploads it as multipart, and the upload paths delete
 * that file afterwards. cameraImageUri links takePicture to onActivityResult and is carried across
 * recreation through the saved-instance bundle.
 */
package com.calvonor.customer.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.R;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.ImageUtils;
import com.calvonor.customer.utils.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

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

public class MyProfileActivity extends BackButtonActivity {
    private TextView userNameView;
    private TextView emailView;
    private TextView phoneView;
    private TextView genderView;
    private TextView logoutView;
    private ImageView profileImageView;
    /**
     * Where the camera app writes the photo; set in takePicture before the capture starts and read
     * back in onActivityResult for request code 2.
     */
    private Uri cameraImageUri;
    private RelativeLayout passwordEditLayout;
    /**
     * Configured in onCreate with zero peek height, so the sheet is hidden until expandBottomSheet
     * opens it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private Tracker tracker;
    /**
     * Last details shown, from the server or from the session fallback; stays null until
     * loadCustomerDetails produces one.
     */
    private CustomerDetail customerDetail;
    private TextView moneyView;


    @Override
    protected int getMainLayout() {
        return R.layout.my_profile_layout;
    }

    @Override
    protected String getActionBarTitle() {
        return "My Profile";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getDefaultTracker();

        moneyView = (TextView) findViewById(R.id.money_text);
        logoutView = (TextView) findViewById(R.id.profile_logout);
        profileImageView = (ImageView) findViewById(R.id.myProfile_profile_picture);
        userNameView = (TextView) findViewById(R.id.myProfile_userName);
        passwordEditLayout = (RelativeLayout) findViewById(R.id.myPasswordEditLayout);

        emailView = (TextView) findViewById(R.id.myProfile_email);
        genderView = (TextView) findViewById(R.id.myProfile_gender);
        phoneView = (TextView) findViewById(R.id.myProfile_phone);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandBottomSheet();
            }
        });
        // Details are fetched only when a session exists; otherwise the views keep their layout
        // defaults and only a toast appears.
        if (SessionHandler.getInstance(this).isLoggedIn()) {
            loadCustomerDetails(SessionHandler.getInstance(this).getEmail());
        } else {
            Toast.makeText(this, "You are not logged in!!", Toast.LENGTH_SHORT).show();
        }
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // Peek height 0 together with the collapsed state hides the sheet completely;
        // onBottomSheetOptionClick reapplies the same pair after each choice.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        passwordEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdatePassword();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the capture started by takePicture; since EXTRA_OUTPUT was supplied,
        // the photo is read from cameraImageUri rather than from data.
        if (resultCode == RESULT_OK && requestCode == 2) {
            // The full-size image is previewed at once, before compression and upload finish.
            loadImagePreview(cameraImageUri);

            /* Compress the image and upload it to the server */
            File imageFile = ImageUtils.createFileFromBitmap(ImageUtils.reduceImageSizer(getCurrentActivity(), cameraImageUri), getCurrentActivity(), cameraImageUri);
            uploadProfileImage(imageFile);
        }
        // Request code 3 is the gallery pick; the chosen image's Uri arrives in data.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            loadImagePreview(uri);
            /* Compress the image and upload it to the server */
            File imageFile = ImageUtils.createFileFromBitmap(ImageUtils.reduceImageSizer(getCurrentActivity(), uri), getCurrentActivity(), uri);
            uploadProfileImage(imageFile);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 comes from requestCameraAndTakePicture; the camera opens only when both entries of
        // the request array, CAMERA and WRITE_EXTERNAL_STORAGE, were granted, and a denial does
        // nothing further.
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                takePicture();
            }
        } else if (requestCode == 1221) {
            // 1221 comes from pickImageFromGallery; once both permissions are granted it opens the
            // same picker that method would, with result code 3.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, 3);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from the camera, the gallery or
        // UpdatePasswordActivity records another screen view.
        tracker.setScreenName("MyProfile Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void logout() {
        clearSessionAndGoToLogin();
    }

    private void clearSessionAndGoToLogin() {
        // Signs out of Firebase and clears the stored session first, and logs out of Facebook only
        // when a Facebook access token exists.
        FirebaseAuth.getInstance().signOut();
        SessionHandler.reset(getCurrentActivity());
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        Intent intent = new Intent(getCurrentActivity(), MainLoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of the back stack, so Back
        // from the login screen cannot return to the profile.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Returns customer detail from the stored session
     */
    private CustomerDetail buildCustomerDetailFromSession() {
        SessionHandler sessionHandler = SessionHandler.getInstance(getCurrentActivity());
        CustomerDetail customerDetail = new CustomerDetail();
        customerDetail.setName(sessionHandler.getName());
        customerDetail.setGender(sessionHandler.getGender());
        customerDetail.setEmailId(sessionHandler.getEmail());
        customerDetail.setContactNo(sessionHandler.getContactNo());
        // An absent or empty stored string becomes 0; any other value goes through Double.valueOf,
        // e.g. "12.5" becomes 12.5.
        customerDetail.setMoney(sessionHandler.getMoney() == null ||
                sessionHandler.getMoney().equals("") ? 0 : Double.valueOf(sessionHandler.getMoney()));
        // The image URL is copied only when the session holds one, leaving the CustomerDetail
        // default otherwise.
        if (sessionHandler.getImg() != null) {
            customerDetail.setImageUrl(sessionHandler.getImg());
        }
        return customerDetail;
    }

    private void loadCustomerDetails(String email) {
        Call<CustomerDetail> call;
        try {
            // Offline, ApiAdapter throws before any request exists, so the session copy is shown
            // straight away and no progress indicator is started.
            call = ApiAdapter.getApiService(this).getCustomerDetails(email);
        } catch (ConnectionOfflineException e) {
            customerDetail = buildCustomerDetailFromSession();
            displayCustomerDetail(customerDetail);
            return;
        }
        toggleProgress(true);
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object response) {
                handleCustomerDetailResponse((CustomerDetail) response);
            }

            public void handleCustomerDetailResponse(CustomerDetail customerDetail) {
                // Success means a non-null body whose own responseCode is 200; anything else shows
                // the server's error message, or "Unknown Error" when there is none.
                if (customerDetail != null && customerDetail.getResponseCode() == 200) {
                    // A locally stored image URL wins over the server's, so a URL saved after an
                    // upload is kept; the server's URL is stored only when the session has none
                    // yet.
                    String img = SessionHandler.getInstance(getCurrentActivity()).getImg() == null ? customerDetail.getImageUrl()
                            : SessionHandler.getInstance(getCurrentActivity()).getImg();
                    customerDetail.setImageUrl(img);
                    SessionHandler.updateImgUrl(getCurrentActivity(), customerDetail.getImageUrl());
                    // Qualified with MyProfileActivity.this because the parameter shadows the
                    // field.
                    MyProfileActivity.this.customerDetail = customerDetail;
                    displayCustomerDetail(customerDetail);
                } else {
                    String msg = customerDetail != null && customerDetail.getError() != null ? customerDetail.getError().getMessage() : "Unknown Error";
                    showAlertDialog(getString(R.string.error), msg, false);
                }
            }

            @Override
            public boolean updateProgress(boolean hide) {
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        });
    }

    private void displayCustomerDetail(CustomerDetail customerDetail) {
        // RESULT caches the fitted image; if loading fails, Glide shows the gender-based default
        // drawable from Utilities instead.
        Glide.with(this)
                .load(customerDetail.getImageUrl())
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(Utilities.getProfileDrawable(customerDetail.getGender(), getCurrentActivity()))
                .into(profileImageView);
        userNameView.setText(customerDetail.getName());
        emailView.setText(customerDetail.getEmailId());
        phoneView.setText(customerDetail.getContactNo());
        genderView.setText(customerDetail.getGender());
        // The amount is formatted through the total_money_text resource, then stored back as its
        // String.valueOf form, e.g. 12.5 becomes "12.5", which buildCustomerDetailFromSession can
        // parse again.
        moneyView.setText(String.format(getString(R.string.total_money_text), customerDetail.getMoney()));
        SessionHandler.updateMoney(getCurrentActivity(), String.valueOf(customerDetail.getMoney()));
    }

    private void expandBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Handles both bottom sheet options; the sheet is hidden again afterwards whichever id was
     * clicked, including one the switch does not match.
     */
    public void onBottomSheetOptionClick(View view) {
        switch (view.getId()) {
            case R.id.txtTakePhoto:
                requestCameraAndTakePicture();
                break;
            case R.id.txtChoosePhoto:
                pickImageFromGallery();
                break;
        }
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void requestCameraAndTakePicture() {
        // Only CAMERA is checked; when it is missing, CAMERA and WRITE_EXTERNAL_STORAGE are both
        // requested and onRequestPermissionsResult continues with code 100.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            takePicture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Uri is saved as a string because this activity may be recreated while the camera app
        // runs; without it onActivityResult would have no target to read.
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only when a Uri was saved; otherwise cameraImageUri stays as it was.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * Stops with a toast when no target file can be prepared, so no capture is started without
     * somewhere to write the photo.
     */
    public void takePicture() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE
        );
        File imageFile = createImageFile();
        if (imageFile == null) {
            Toast.makeText(this, "Unable to save a photo here. Please allow storage access.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(this, "com.calvonor.customer.provider", imageFile);
        } else {
            cameraImageUri = Uri.fromFile(imageFile);
        }
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                cameraImageUri
        );
        startActivityForResult(intent, 2);
    }


    /**
     * Returns a file that does not exist yet, inside a CameraDemo folder under the public Pictures
     * directory, or null when that folder cannot be created. The name carries the current time to
     * the second in yyyyMMdd_HHmmss form.
     */
    private static File createImageFile() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "CameraDemo");

        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(folder.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Uses the same permission check and request as requestCameraAndTakePicture but with code
     * 1221; if CAMERA is already granted it opens the picker directly, whose result arrives as
     * request code 3.
     */
    private void pickImageFromGallery() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1221);
        } else {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i, 3);
        }
    }

    /**
     * Shows the picked or captured image with a cross-fade; ALL caches both the source and the
     * resized result.
     */
    private void loadImagePreview(Uri uri) {
        Glide.with(this).load(uri).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profileImageView);
    }

    private void uploadProfileImage(File imageFile) {
        // When no file was produced, only a toast is shown and nothing is sent.
        if (imageFile == null) {
            Toast.makeText(this, "Unable to read this picture. Please choose another one.", Toast.LENGTH_SHORT).show();
            return;
        }
        MultipartBody.Part body;
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
        body = MultipartBody.Part.createFormData("file", imageFile.getName(), reqFile);
        if (SessionHandler.getInstance(this).isLoggedIn()) {
            uploadUserImage(SessionHandler.getInstance(this).getEmail(), body, imageFile);
        } else {
            // Deleted here because no upload will take the file; uploadUserImage deletes it on its
            // offline, response and failure paths.
            imageFile.delete();
            Toast.makeText(this, "You are not logged in!!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copies the content behind uri into image.jpg in the cache directory in 1024-byte chunks and
     * returns that file's path, or null if opening, reading or writing throws. Each call
     * overwrites the same cache file.
     */
    public String getPathForContentSchemeUris(Context context, Uri uri) {
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            File tempFilePath = new File(this.getCacheDir(), "image.jpg");
            OutputStream output = new FileOutputStream(tempFilePath);
            try {
                byte[] buffer = new byte[1024];
                int read;

                while ((read = is.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
                return tempFilePath.getPath();
            } finally {
                // Closing happens even when the copy throws; the exception then reaches the outer
                // catch, which makes the method return null.
                is.close();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void uploadUserImage(String email, @Part MultipartBody.Part profileImg, final File file) {
        Call<BasicResponse> call;
        try {
            // Offline, the compressed file is removed before the base offline handling runs, since
            // no request will use it.
            call = ApiAdapter.getApiService(this).addUserImage(email, profileImg);
        } catch (ConnectionOfflineException e) {
            file.delete();
            handleOfflineException();
            return;
        }
        toggleProgress(true);
        call.enqueue(new BaseApiCallback(this) {
            @Override
            public void onSuccess(Object response) {
                handleImageUploadResponse((BasicResponse) response);
            }

            public void handleImageUploadResponse(BasicResponse response) {
                // The temporary file is removed as soon as any parsed response arrives, whatever
                // its code.
                file.delete();
                // On 200 the response message is stored as the new image URL, which later calls to
                // loadCustomerDetails prefer over the server's profile URL; the preview already on
                // screen stays as it is.
                if (response.getResponseCode() == 200) {
                    SessionHandler.updateImgUrl(getCurrentActivity(), response.getMessage());
                } else {
                    String msg = response.getError() != null ? response.getError().getMessage() : "Unknown Error";
                    showAlertDialog(getString(R.string.error), msg, false);
                }
            }

            @Override
            public boolean updateProgress(boolean hide) {
                try {
                    toggleProgress(false);
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                file.delete();
            }
        });
    }

    private void openUpdatePassword() {
        // Opens UpdatePasswordActivity on top of this screen, which stays on the back stack.
        Intent intent = new Intent(this, UpdatePasswordActivity.class);
        startActivity(intent);
    }

}
