/*
 * Runs one payment by QR code. It shows the amount, asks the camera app for a photo, decodes a QR
 * code from that file, and posts the code with the amount and agent id. takePicture and
 * onActivityResult loop until a code is read. A good reply replaces this screen with
 * ResultActivity, while a failed or unexpected reply only shows a toast.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.ResultActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫码收款。MainActivity 传入 totalfee。
 * The camera is a device: this screen does not drive it. It asks for a picture through the camera
 * intent (MediaStore.ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT to a file, as MainActivity does for
 * the avatar), decodes the payer's QR code from that JPEG with ZXing core, sends it with
 * FacetofacePay and opens ResultActivity with the reply.
 */
public class CaptureActivity extends Activity {

	/**
	 * The request code onActivityResult checks; results for any other code are ignored.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	/**
	 * The longest side, in pixels, of the bitmap handed to the decoder; larger photos are
	 * subsampled.
	 */
	private static final int MAX_SIDE = 2048;
	/**
	 * The camera app writes the photo here and decode reads it back; each photo overwrites the
	 * last.
	 */
	private String tmpImage = Environment.getExternalStorageDirectory() + "/scan.jpg";
	private String totalfee;
	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);

		totalfee = getIntent().getExtras().getString("totalfee");

		TextView title = (TextView) findViewById(R.id.scan_title);
		title.setText("扫码收款");
		TextView price = (TextView) findViewById(R.id.scan_price);
		price.setText("收款金额：￥" + totalfee);

		//点击拍摄付款码
		findViewById(R.id.preview_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		// The camera opens at once; after a failed or cancelled shot, tapping the preview area
		// opens it again.
		takePicture();
	}

	void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpImage)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot does nothing, and the screen waits for a tap.
		if (requestCode != PHOTOHRAPH || resultCode != RESULT_OK)
			return;
		String code = decode(tmpImage);
		if (code == null) {
			Toast.makeText(getApplicationContext(), "未识别到二维码，请重新拍摄", Toast.LENGTH_SHORT).show();
		} else {
			FacetofacePay(code);
		}
	}

	// 从照片中识别二维码，识别不到返回 null
	static String decode(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass reads only the size into outWidth and outHeight, without pixels.
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			// Example: a 4000x3000 photo gives 4000 > 2048 at 1, then 2000 at 2, so it decodes at
			// about 2000x1500. An unreadable file reports -1 and stays at 1.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null)
				return null;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// The pixels are already copied, so the bitmap is freed before the decoder runs.
			bitmap.recycle();
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// TRY_HARDER trades speed for accuracy.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			// When no QR code is found, the reader throws, and the catch turns that into null.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			Logs.p(e);
			return null;
		}
	}

	void FacetofacePay(String code) {
		showProgressDialog();
		String method = "FacetofacePay";
		StringBuffer paramBuf = new StringBuffer();
		// The agent id comes from the logged-in user in Preferences; totalfee is passed as
		// received.
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("totalfee=" + totalfee);
		try {
			// Only the scanned code is URL-encoded, since it may hold any characters.
			paramBuf.append("&").append("PayCode=" + URLEncoder.encode(code, "utf-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					// A null reply throws here. A no-network TransJsonObject has no fee or
					// username, so getString throws. Both cases land in the catch and show only
					// the toast.
					JSONObject jObj = new JSONObject(obj.toString());
					dismissProgressDialog();
					Log.d("", "收款 status = " + jObj.getString("status"));
					Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("result", jObj.getString("result"));
					bundle.putString("status", jObj.getString("status"));
					bundle.putString("fee", jObj.getString("fee"));
					bundle.putString("username", jObj.getString("username"));
					intent.putExtras(bundle);
					startActivity(intent);
					// Finished so that going back from the result does not return to this screen.
					finish();
				} catch (Exception e) {
					Logs.p(e);
					dismissProgressDialog();
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void dismissProgressDialog() {
		if (mCustomDialog != null)
			mCustomDialog.onStop();
	}

	public void showProgressDialog() {
		// Created once and reused for later payments from this screen.
		if (mCustomDialog == null)
			mCustomDialog = new CustomDialog(this);
		mCustomDialog.onStart();
	}
}
