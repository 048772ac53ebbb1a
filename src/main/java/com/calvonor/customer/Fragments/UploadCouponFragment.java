/*
 * Shows one coupon's details and bill status, and lets the customer photograph or pick a bill
 * image and upload it for that coupon. onActivityCreated reads the coupon from the arguments,
 * fills the views and wires the upload button and edit icon to a hidden bottom sheet. The sheet's
 * options check permissions and then start the camera or the gallery picker. onActivityResult
 * shrinks the chosen image, writes it to a file and sends it as a multipart upload. A successful
 * response shows the new image and asks the host activity to refresh, so the host must match
 * couponSource.
 */
package com.calvonor.customer.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvonor.customer.R;
import com.calvonor.customer.Activity.CouponDetailsActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.ApiService.ApiService;
import com.calvonor.customer.ApiService.BaseApiCallback;
import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.Models.UploadedInvoice;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.enums.CouponStatus;
import com.calvonor.customer.utils.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Part;

public class UploadCouponFragment extends BaseFragment {

	/**
	 * Downsized image built in onActivityResult; it is put into billImageView only after the
	 * server accepts the upload.
	 */
	private Bitmap billBitmap;
	/**
	 * Output location handed to the camera app; it is saved in onSaveInstanceState and restored in
	 * onCreateView so it survives the fragment being recreated while the camera is open.
	 */
	private Uri imageUri;
	private SharedPreferences preferences;
	private ImageView billImageView;
	private ImageView editImageView;
	private Button uploadBillButton;
	private String couponId;
	private CouponDashboardDetails couponDetails;
	/**
	 * "pending_coupon" means the host is HomeScreenActivityTest (title and refresh); any other
	 * value, null included, makes refreshParentScreen cast the host to CouponDetailsActivity.
	 */
	private String couponSource = null;
	private boolean hasPendingUpload = false;
	private BottomSheetBehavior bottomSheetBehavior;
	/**
	 * Raw status text, rewritten from couponDetails by both bindBillStatus and isBillApproved.
	 */
	private String customerBillStatus;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Restores the camera target so a photo taken before recreation can still be read in
		// onActivityResult.
		if (savedInstanceState != null && savedInstanceState.containsKey("cameraImageUri")) {
			imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
		return inflater.inflate(R.layout.latest_coupon_layout, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getCurrentActivity());

		billImageView = (ImageView) getView().findViewById(R.id.iv_bill_view);
		editImageView = (ImageView) getView().findViewById(R.id.ib_image_edit);
		uploadBillButton = (Button) getView().findViewById(R.id.upload_bill_btn);

		// The click handlers below read couponDetails and the upload uses couponId, so both depend
		// on the "coupon_details_obj" argument being present.
		if (getArguments() != null) {
			couponDetails = (CouponDashboardDetails) getArguments().get("coupon_details_obj");
			if (couponDetails != null) {
				bindCouponDetails(couponDetails);
				couponId = couponDetails.getCouponId();
			}
			couponSource = (String) getArguments().get("coupon_src");

			if (couponSource != null && couponSource.equals("pending_coupon")) {
				((HomeScreenActivityTest) getCurrentActivity()).setActionBarTitle("Recent Bill");
			}
		}

		uploadBillButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUploadBillClick();
			}
		});

		editImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUploadBillClick();
			}
		});

		billImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// A peek height of 0 in the collapsed state hides the sheet fully until expandBottomSheet
		// opens it.
		final View bottomSheet = getView().findViewById(R.id.bottom_sheet);
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
		bottomSheetBehavior.setPeekHeight(0);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}

	/**
	 * Both the upload button and the edit icon end here; an approved bill cannot be replaced, so
	 * only a toast is shown.
	 */
	private void onUploadBillClick() {
		if (!isBillApproved()) {
			expandBottomSheet();
		} else {
			Toast.makeText(getContext(), "Uploaded bill is already approved", Toast.LENGTH_SHORT).show();
		}
	}

	private void bindCouponDetails(CouponDashboardDetails couponDetails) {
		((TextView) getView().findViewById(R.id.restaurant_name)).setText(couponDetails.getRestaurantName());
		((TextView) getView().findViewById(R.id.coupon_planName)).setText(couponDetails.getPlanName());
		((TextView) getView().findViewById(R.id.coupon_drinkName)).setText(couponDetails.getDrinkName());
		// A coupon created at 14:05 on the third of March shows as "03-Mar 14:05"; the month
		// abbreviation follows the default locale.
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM HH:mm");
		String date = format.format(couponDetails.getCreatedAt());
		((TextView) getView().findViewById(R.id.coupon_drinkDate)).setText(date);
		bindBillStatus();
		Glide.with(getContext()).load(couponDetails.getRestaurantImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(((ImageView) getView().findViewById(R.id.restaurant_image_thumbnail)));

		loadBillImage();
	}

	/**
	 * The status is lowercased before each comparison with a CouponStatus string, so only the enum
	 * strings' casing matters. "upload" hides the status panel, "approved" shows the bill amount
	 * and disables the upload button, "pending" shows an amount of 0.0; any other status leaves
	 * the panel as the layout defines it.
	 */
	private void bindBillStatus() {
		customerBillStatus = couponDetails.getCustomerBillStatus();
		if (customerBillStatus.toLowerCase().equals(CouponStatus.upload.toString())) {
			((RelativeLayout) getView().findViewById(R.id.layout_coupon_status)).setVisibility(View.GONE);
		} else if (customerBillStatus.toLowerCase().equals(CouponStatus.approved.toString())) {
			((RelativeLayout) getView().findViewById(R.id.layout_coupon_status)).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.biil_amount_value))
					.setText(getString(R.string.total_money_text, couponDetails.getBillAmount()));
			((TextView) getView().findViewById(R.id.bill_status_value))
					.setText(couponDetails.getCustomerBillStatus());
			((Button) getView().findViewById(R.id.upload_bill_btn)).setEnabled(false);

		} else if (customerBillStatus.toLowerCase().equals(CouponStatus.pending.toString())) {
			((RelativeLayout) getView().findViewById(R.id.layout_coupon_status)).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.biil_amount_value))
					.setText(getString(R.string.total_money_text, 0.0));
			((TextView) getView().findViewById(R.id.bill_status_value))
					.setText(couponDetails.getCustomerBillStatus());
		}
	}

	/**
	 * Reads the status from couponDetails on every call rather than trusting the cached field.
	 */
	private boolean isBillApproved() {
		customerBillStatus = couponDetails.getCustomerBillStatus();
		return customerBillStatus.toLowerCase().equals(CouponStatus.approved.toString());
	}

	/**
	 * The progress bar is hidden on both success and failure; returning false from each callback
	 * lets Glide carry on with its default handling of the image or error. SOURCE caches the
	 * originally downloaded data.
	 */
	private void loadBillImage() {
		String billImageUrl = getBillFileUrl();

		final ProgressBar progressBill = (ProgressBar) getView().findViewById(R.id.progressBill);
		Glide.with(getContext()).load(billImageUrl).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target,
					boolean isFirstResource) {
				progressBill.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				progressBill.setVisibility(View.GONE);
				return false;
			}
		}).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(billImageView);
	}

	// The customer's uploaded invoice, or a placeholder image when none exists
	private String getBillFileUrl() {
		// The first invoice whose uploader is "customer" wins; invoices from any other uploader
		// are ignored.
		for (UploadedInvoice invoice : couponDetails.getInvoices()) {
			if (invoice.getUploader().equals("customer")) {
				return invoice.getFileName();
			}
		}
		return "https://assets.example/AppResources/uploadbill_ad.png";
	}

	private void expandBottomSheet() {
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	/**
	 * Camera and storage write access are both required because the photo is written to the public
	 * Pictures folder; if either is missing both are requested, and onRequestPermissionsResult
	 * resumes the capture.
	 */
	private void checkPermissionsAndCapture() {

		int camera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
		int write = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (camera == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED) {
			takePicture();
		} else {
			ActivityCompat.requestPermissions(getCurrentActivity(),
					new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, FoomConstants.PERMISSION_REQUEST_CODE_CAMERA);
		}
	}

	/**
	 * The camera app writes the full-size photo to imageUri through EXTRA_OUTPUT, and the result
	 * comes back to onActivityResult with request code 22. From Android N on, a FileProvider
	 * content URI is used because file URIs may not be passed to other apps there.
	 */
	public void takePicture() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = createImageFile();
		if (imageFile == null) {
			Toast.makeText(getContext(), "Unable to save a photo here. Please allow storage access.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(getContext(), "com.calvonor.customer.provider", imageFile);
		} else {
			imageUri = Uri.fromFile(imageFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 22);

	}

	/**
	 * Builds a path under Pictures/CameraDemo, creating the folder if needed, and returns null
	 * when the folder cannot be made. The file itself is not created; its name has the form
	 * IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second get the same name.
	 */
	private static File createImageFile() {
		File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"CameraDemo");
		File imageFile = null;
		boolean directoryExists = imagesFolder.exists();
		if (!directoryExists) {
			directoryExists = imagesFolder.mkdirs();
		}

		if (directoryExists) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "IMG_" + timeStamp + ".jpg";
			imageFile = new File(imagesFolder.getPath() + File.separator + imageFileName);
		}
		return imageFile;
	}

	/**
	 * Checks the same permission pair as the camera path; when both are granted the picker starts
	 * with request code 33, otherwise the gallery request code is used so the result handler knows
	 * to open the picker.
	 */
	private void pickImageFromGallery() {

		int camera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
		int write = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (camera == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED) {
			Intent initialIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
					.setType("image/");
			startActivityForResult(initialIntent, 33);
		} else {
			ActivityCompat.requestPermissions(getCurrentActivity(),
					new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, FoomConstants.PERMISSION_REQUEST_CODE_GALLERY);
		}
	}

	private void uploadFile(File file) {
		if (file == null) {
			Toast.makeText(getContext(), "Unable to read this picture. Please choose another one.", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
		MultipartBody.Part photo = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
		uploadBill(photo, file);
	}

	/**
	 * The temporary file is deleted on every outcome: offline, any server response, and network
	 * failure. Progress is shown before enqueueing, and updateProgress hides it, returning false
	 * if toggleProgress throws IllegalArgumentException.
	 */
	private void uploadBill(@Part MultipartBody.Part userImage, final File file) {

		ApiService service;
		try {
			service = ApiAdapter.getApiService(getContext());
		} catch (ConnectionOfflineException e) {
			handleOfflineException();
			file.delete();
			return;
		}
		Call<BasicResponse> upload = service.uploadUserBill(couponId, userImage);
		toggleProgress(true, getString(R.string.uploading));
		upload.enqueue(new BaseApiCallback<BasicResponse>(this) {
			@Override
			public void onSuccess(BasicResponse response) {
				handleResponse(response);
			}

			public void handleResponse(BasicResponse response) {
				file.delete();
				// Success is judged by the response code in the body; a non-200 body shows its
				// error message, or "Unknown Error" when it has none.
				if (response.getResponseCode() == 200) {
					Toast.makeText(getCurrentActivity(), "Bill uploaded Successfully !!", Toast.LENGTH_LONG).show();
					// Shows the locally held billBitmap instead of reloading the image from the
					// server, then tells the host screen to refresh.
					updateBillImage();
					refreshParentScreen();
				} else {
					String message = (response.getError() != null) ? response.getError().getMessage() : "Unknown Error";
					showAlertDialog(getString(R.string.error), message, false);
				}
			}

			@Override
			public boolean updateProgress(boolean isSuccess) {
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

	/**
	 * The host type is chosen by couponSource, matching the title logic in onActivityCreated.
	 */
	private void refreshParentScreen() {
		if (couponSource != null && couponSource.equals("pending_coupon")) {
			((HomeScreenActivityTest) getCurrentActivity()).refreshBill();
		} else {
			((CouponDetailsActivity) getCurrentActivity()).updateStatus();
		}
	}

	private void updateBillImage() {
		billImageView.setImageBitmap(billBitmap);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is read from imageUri, set in takePicture, not from data.
		if (resultCode == Activity.RESULT_OK && requestCode == 22) {
			Activity currentActivity = getCurrentActivity();
			billBitmap = ImageUtils.reduceImageSizer(currentActivity, imageUri);
			uploadFile(ImageUtils.createFileFromBitmap(billBitmap, currentActivity, imageUri));
		}
		// The gallery result carries the picked image's URI in data.
		if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			Activity currentActivity = getCurrentActivity();
			billBitmap = ImageUtils.reduceImageSizer(currentActivity, uri);
			uploadFile(ImageUtils.createFileFromBitmap(billBitmap, currentActivity, uri));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Index 0 is the camera grant and index 1 the storage grant, in the order both were
		// requested.
		if (requestCode == FoomConstants.PERMISSION_REQUEST_CODE_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			}
		} else if (requestCode == FoomConstants.PERMISSION_REQUEST_CODE_GALLERY) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				Intent initialIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(initialIntent, 33);
			}
		}
	}

	/**
	 * Either option starts its flow; the sheet is then collapsed for any id, including ids that
	 * match neither case.
	 */
	public void onBottomSheetOptionClick(View view) {
		switch (view.getId()) {
		case R.id.txtTakePhoto:
			checkPermissionsAndCapture();
			break;
		case R.id.txtChoosePhoto:
			pickImageFromGallery();
			break;
		}
		bottomSheetBehavior.setPeekHeight(0);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved until takePicture has set a URI.
		if (imageUri != null) {
			outState.putString("cameraImageUri", imageUri.toString());
		}
	}

}
