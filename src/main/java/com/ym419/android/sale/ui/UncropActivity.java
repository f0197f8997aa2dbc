package com.ym419.android.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.ym419.android.sale.R;

/**
 * Shows the InputUri image in a zoomable PhotoView. Tapping select returns that same uri
 * unchanged; no cropping is performed.
 */
public class UncropActivity extends Activity {
    private static final String TAG = "UncropActivity";

    private PhotoView photoView;

    private Uri mOutputUri;

    private ImageView ivSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uncrop);

        initViews();
        initEvents();
    }

    private void initViews() {
        photoView = findViewById(R.id.photoView);
        ivSelect = findViewById(R.id.iv_select_pic);

        initCropView();
    }

    private void initEvents() {
        ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSaveImage();
            }
        });
    }

    /**
     * Returns the shown image uri as result.
     */
    private void cropAndSaveImage() {
        // An aspect ratio of 0 is passed because no crop is done. The caller receives the input
        // uri back as OutputUri.
        setResultUri(mOutputUri, 0);
        finish();
    }

    private void initCropView() {
        setImageData(getIntent());
    }

    /**
     * This method is responsible for loading the source image uri from the input arguments of an intent.
     */
    private void setImageData(Intent intent) {
        // If the extra is missing, the uri is null, the view shows nothing, and the result later
        // carries null.
        mOutputUri = intent.getParcelableExtra("com.gld365.android.sale.InputUri");
        photoView.setImageURI(mOutputUri);
    }

    /**
     * This method sets intent that contains uri for cropped image and its aspect ratio
     *
     * @param uri                Uri for cropped image
     * @param resultAspectRatio  aspect ratio of cropped image
     */
    private void setResultUri(Uri uri, float resultAspectRatio) {
        setResult(RESULT_OK,
                new Intent()
                        .putExtra("com.gld365.android.sale.OutputUri", uri)
                        .putExtra("com.gld365.android.sale.CropAspectRatio", resultAspectRatio));
    }

    /**
     * This method sets error result of cropping
     *
     * @param error error occurred during cropping
     */
    private void setResultException(Throwable error) {
        // Result code 96 separates an error result from RESULT_OK. The Throwable travels in the
        // Error extra.
        setResult(96, new Intent().putExtra("com.gld365.android.sale.Error", error));
    }
}
