/*
 * Shows three images inside a content layout. Tapping one hides that layout and shows a full-size
 * copy in a preview view, and tapping the preview restores the layout. Long-pressing an image
 * decodes a QR code from its pixels and opens the decoded text as a URI when some activity can
 * handle it. The previewShown flag, shared by the click handlers, keeps a second preview from
 * opening over the first.
 */
package app.contact;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.HybridBinarizer;

public class ContactUsFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener
{
	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;
	private ImageView previewImage;
	private LinearLayout contentLayout;
	/**
	 * Set only by showPreview and cleared only by hidePreview, so it mirrors whether the preview
	 * is visible.
	 */
	private boolean previewShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(LayoutIds.contactUsFragment, container, false);
		ImageButton closeButton = view.findViewById(ViewIds.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The close button defers to the activity's back handling rather than removing the
				// fragment itself.
				getActivity().onBackPressed();
			}
		});

		contentLayout = view.findViewById(ViewIds.contentLayout);

		firstImage = view.findViewById(ViewIds.firstImage);

		// This fragment handles clicks and long clicks for all three images, and onClick tells
		// them apart by view id.
		firstImage.setOnLongClickListener(this);
		firstImage.setOnClickListener(this);

		secondImage = view.findViewById(ViewIds.secondImage);

		secondImage.setOnLongClickListener(this);
		secondImage.setOnClickListener(this);

		thirdImage = view.findViewById(ViewIds.thirdImage);

		thirdImage.setOnLongClickListener(this);
		thirdImage.setOnClickListener(this);

		previewImage = view.findViewById(ViewIds.previewImage);

		previewImage.setOnClickListener(this);

		return view;
	}

	@Override
	public boolean onLongClick(View v)
	{
		ImageView imageView = (ImageView) v;
		// Requires the image's drawable to be a BitmapDrawable.
		String url = decodeQr(((BitmapDrawable) imageView.getDrawable()).getBitmap());
		if (url != null) {
			Log.d("ContactUsFragment", "url:" + url);
			Uri uri = Uri.parse(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Starts nothing, silently, when no installed activity can open the URI.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(intent);
			}
		} else {
			Log.e("ContactUsFragment", "Failed to recognize QR code");
		}
		// Returning true consumes the long press, so the same gesture does not also fire onClick
		// and open a preview.
		return true;
	}

	private void showPreview(ImageView view) {
		contentLayout.setVisibility(View.GONE);
		// A new drawable from the shared constant state gives the preview its own Drawable object
		// instead of attaching the thumbnail's instance to a second view.
		previewImage.setImageDrawable(view.getDrawable().getConstantState().newDrawable());
		previewImage.setVisibility(View.VISIBLE);
		previewShown = true;
	}

	private void hidePreview() {
		previewImage.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		previewShown = false;
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if (viewId == ViewIds.previewImage) {
			hidePreview();
		} else {
			if (viewId == ViewIds.firstImage || viewId == ViewIds.secondImage || viewId == ViewIds.thirdImage) {
				// Taps on thumbnails are ignored while the preview is up.
				if (!previewShown) {
					showPreview((ImageView) v);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Decodes a QR code from the bitmap's pixels; returns null if none is found.
	private String decodeQr(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		String message = null;
		try {
			// Holds one packed ARGB int per pixel, for example 90000 entries for a 300×300 bitmap.
			int[] values = new int[width * height];
			// A stride equal to width packs the rows back to back, which is the layout
			// RGBLuminanceSource expects.
			bitmap.getPixels(values, 0, width, 0, 0, width, height);
			RGBLuminanceSource pixelSource = new RGBLuminanceSource(width, height, values);

			BinaryBitmap img = new BinaryBitmap(new HybridBinarizer(pixelSource));

			message = new QRCodeReader().decode(img).getText();
		} catch (ReaderException e) {
			e.printStackTrace();
		}

		return message;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("ContactUsFragment", "onResume");
	}
}
