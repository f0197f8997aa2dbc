/*
 * Crops an image passed in through Intent extras, writes the crop as a JPEG to an output Uri, and
 * reports back through the activity result. onCreate inflates the layout and looks up the crop and
 * overlay views. It then configures them and reads the input and output Uris, plus an optional
 * aspect ratio and maximum size, from the Intent. When the image has loaded, the listener fades
 * the view in. Tapping the select image crops, checks the size, writes the file and finishes: with
 * RESULT_OK and the output Uri on success, or with result code 96 and the error on failure.
 */
package com.ym419.android.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.kevin.crop.util.BitmapLoadUtils;
import com.kevin.crop.view.GestureCropImageView;
import com.kevin.crop.view.OverlayView;
import com.kevin.crop.view.TransformImageView;
import com.kevin.crop.view.UCropView;
import com.ym419.android.sale.R;

import java.io.OutputStream;
import java.lang.reflect.Field;

public class CropActivity extends Activity {
    private static final String TAG = "CropActivity";
    private UCropView mUCropView;
    private Uri mOutputUri;
    /**
     * Both stay 0 unless the Intent sets the max-size flag. cropAndSaveImage also uses them as a
     * minimum size when maxSizeX exceeds 500.
     */
    int maxSizeX;
    int maxSizeY;
    GestureCropImageView mGestureCropImageView;
    OverlayView mOverlayView;
    private ImageView ivSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // initViews must run first: it assigns the views that initEvents attaches listeners to,
        // and through initCropView it reads the Intent.
        initViews();
        initEvents();
    }

    private void setOverflowShowingAlways() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and sets up the crop view.
     */
    private void initViews() {
        ivSelect = findViewById(R.id.iv_select_pic);
        mUCropView = findViewById(R.id.weixin_act_ucrop);
        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();
        initCropView();
    }

    /**
     * This method sets event callbacks.
     */
    private void initEvents() {
        mGestureCropImageView.setTransformImageListener(mImageListener);
        ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSaveImage();
            }
        });
    }

    /**
     * Crop and save selected Bitmap.
     */
    private void cropAndSaveImage() {
        // Declared before the try so the finally block can reach it; it stays null on any path
        // that returns before the stream is opened.
        OutputStream outputStream = null;
        try {
            Bitmap croppedBitmap = mGestureCropImageView.cropImage();

            Log.e("ewrwetretret", "大小" + croppedBitmap.getHeight()+"---x"+croppedBitmap.getWidth());
            // Applies only when maxSizeX is above 500, with 10 pixels of slack. For example, with
            // 800 and 600 a crop is rejected if its width is under 790 or its height is under 590.
            // A rejection finishes without setting a result.
            if (maxSizeX > 500 && (croppedBitmap.getWidth() < maxSizeX-10 || croppedBitmap.getHeight() < maxSizeY-10)) {
                Toast.makeText(this,"图片不能小于" + maxSizeX  + "x"+maxSizeY,Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (croppedBitmap != null) {
                outputStream = getContentResolver().openOutputStream(mOutputUri);
                // The bitmap is written as JPEG at quality 85 and recycled straight after, since
                // nothing reads it again. The result is set before finish so the caller receives
                // it.
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                croppedBitmap.recycle();
                // The aspect ratio is read back from the view, so it reflects whatever ratio
                // setImageData applied.
                setResultUri(mOutputUri, mGestureCropImageView.getTargetAspectRatio());
                finish();
                return;
            }
            setResultException(new NullPointerException("CropImageView.cropImage() returned null."));

        } catch (Exception e) {
            // Any failure lands here, including failure to open the output stream or to compress.
            // It is reported with result code 96 before finishing.
            setResultException(e);
            Log.e("werewrwerwe", e.toString());
            finish();
        } finally {
            BitmapLoadUtils.close(outputStream);
        }
    }

    /**
     * Configures and styles both views and interactions.
     */
    private void initCropView() {
        // Crop image view options
        mGestureCropImageView.setScaleEnabled(true);
        // With rotation off, the user can only scale and pan the image inside the frame.
        mGestureCropImageView.setRotateEnabled(false);
        // Overlay view options
        mOverlayView.setDimmedColor(Color.parseColor("#CC000000"));
        mOverlayView.setOvalDimmedLayer(false);
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setShowCropGrid(false);
        // Runs last so the image is loaded into a view whose options are already set.
        setImageData(getIntent());
    }

    /**
     * This method extracts data from the incoming intent variable and assigns it to local variables.
     *
     * @param intent - activity incoming Intent
     */
    private void setImageData(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.gld365.android.sale.InputUri");
        mOutputUri = intent.getParcelableExtra("com.gld365.android.sale.OutputUri");

        // If either Uri is missing, or loading the input throws, the error result is set and
        // finish is requested. finish does not return early, so the aspect ratio and size handling
        // below still runs.
        if (inputUri != null && mOutputUri != null) {
            try {
                mGestureCropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                setResultException(e);
                finish();
            }
        } else {
            setResultException(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }

        if (intent.getBooleanExtra("com.gld365.android.sale.AspectRatioSet", false)) {
            float aspectRatioX = intent.getFloatExtra("com.gld365.android.sale.AspectRatioX", 0);
            float aspectRatioY = intent.getFloatExtra("com.gld365.android.sale.AspectRatioY", 0);
            // The ratio is X divided by Y, so 16 and 9 give about 1.78. If either component is not
            // positive, 0.0F is passed instead.
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                mGestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            } else {
                mGestureCropImageView.setTargetAspectRatio(0.0F);
            }
        }

        // The fields keep whatever was passed, even a non-positive pair, and cropAndSaveImage
        // reads them. Only a pair where both values are positive is handed to the view as result
        // size limits.
        if (intent.getBooleanExtra("com.gld365.android.sale.MaxSizeSet", false)) {
            maxSizeX = intent.getIntExtra("com.gld365.android.sale.MaxSizeX", 0);
            maxSizeY = intent.getIntExtra("com.gld365.android.sale.MaxSizeY", 0);

            if (maxSizeX > 0 && maxSizeY > 0) {
                mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
                mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
            } else {
                Log.w(TAG, "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
            }
        }
    }

    /**
     * Sends the URI of the saved image with crop
     *
     * @param outputUri  - uri of saved bitmap
     * @param aspectRatio - used image aspect ratio for CropImageView
     */
    private void setResultUri(Uri outputUri, float aspectRatio) {
        // The caller reads the output Uri and the aspect ratio under the same key prefix that was
        // used for the input extras.
        setResult(RESULT_OK, new Intent().putExtra("com.gld365.android.sale.OutputUri", outputUri).putExtra("com.gld365.android.sale.CropAspectRatio", aspectRatio));
    }

    private void setResultException(Throwable throwable) {
        // 96 is this activity's failure result code. The Throwable travels as a Serializable
        // extra.
        setResult(96, new Intent().putExtra("com.gld365.android.sale.Error", throwable));
    }

    /**
     * Listener for image loading in the crop view.
     */
    private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.crop_fade_in);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The view becomes visible as the fade starts, and the image is then fitted to
                    // the crop bounds.
                    mUCropView.setVisibility(View.VISIBLE);
                    mGestureCropImageView.setImageToWrapCropBounds();
                }
                @Override
                public void onAnimationEnd(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mUCropView.startAnimation(fadeInAnimation);
        }

        @Override
        public void onLoadFailure(Exception e) {
            setResultException(e);
            CropActivity.this.finish();
        }

        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }
    };
}
