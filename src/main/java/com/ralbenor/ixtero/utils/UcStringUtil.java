/*
 * Small static helpers: a simulated Back key press, an SD-card check that shows a toast,
 * Base64-wrapped symmetric encryption and decryption with the shared key in IIxteRoConstant,
 * default avatar choice, hex formatting and a JSON POST. Most helpers catch their own exceptions
 * and return a fallback value (the input, null or false) instead of throwing.
 */
package com.ralbenor.ixtero.utils;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.tools.IIxteRoConstant;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 字符串及常用小工具
 */
public class UcStringUtil {
	private static final String TAG = "UcStringUtil";

	public static boolean isEmpty(String str) {
		return IxteroGlobals.isEmpty(str);
	}

	/**
	 * 模拟按下返回键
	 */
	public static void keybackDown() {
		// Instrumentation.sendKeyDownUpSync refuses to run on the main thread, so it runs on a
		// fresh thread; any failure is only logged.
		new Thread() {
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
					UcLogCat.e(TAG, e.toString());
				}
			}
		}.start();
	}

	/**
	 * 检测SD卡是否可用，不可用时提示
	 */
	public static boolean detectSDCard(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		// Only MEDIA_MOUNTED counts as usable; read-only or removed states show the toast and
		// return false.
		Toast.makeText(context, R.string.sdcard_unexist, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 加密，结果为Base64字符串
	 */
	public static String encodeStr(String str, String algorithm) {
		if (str == null) {
			return null;
		}
		try {
			// The mode and padding are fixed and only the algorithm name varies. The key bytes
			// come from IIxteRoConstant.AES_KEY as UTF-8, so if their length does not suit the
			// algorithm, init throws and the catch below runs.
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(IIxteRoConstant.AES_KEY.getBytes("UTF-8"), algorithm));
			return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			UcLogCat.e(TAG, "encodeStr " + e);
			// On any failure the plaintext is returned unchanged, so callers cannot tell from the
			// result alone whether it was encrypted.
			return str;
		}
	}

	/**
	 * 解密encodeStr的结果；不是密文时原样返回
	 */
	public static String decodeStr(String str, String algorithm) {
		if (isEmpty(str)) {
			return str;
		}
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(IIxteRoConstant.AES_KEY.getBytes("UTF-8"), algorithm));
			return new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// A value that is not valid Base64 ciphertext for this key fails here and comes back
			// untouched, which lets plain strings pass through decodeStr.
			return str;
		}
	}

	/**
	 * 默认头像：群组/讨论组用群组图标，其余用个人图标
	 */
	public static int getDefaultImageRes(Context context, String jid) {
		// Any jid starting with "group_" or "mucroom_" gets the group icon: "group_12" gives
		// groupicon, while "alice" or null gives man.
		if (jid != null && (jid.startsWith("group_") || jid.startsWith("mucroom_"))) {
			return R.drawable.groupicon;
		}
		return R.drawable.man;
	}

	public static String byte2hex(byte[] b) {
		StringBuilder hs = new StringBuilder();
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF makes negative bytes positive (byte -1 becomes 255, "ff"), and
			// single digits are zero-padded: {0x0A, 0xFF} gives "0aff".
			String stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1) {
				hs.append('0');
			}
			hs.append(stmp);
		}
		return hs.toString();
	}

	public static String toDecimalUnicode(String str) {
		return IxteroGlobals.toDecimalUnicode(str);
	}

	/**
	 * 以JSON为请求体发送POST请求，返回响应内容，失败返回null
	 */
	public static String doHttpPost(String url, String jsonBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			// The body is encoded as UTF-8 to match the charset declared in the Content-Type
			// header. A null jsonBody throws here and ends in the catch.
			os.write(jsonBody.getBytes("UTF-8"));
			os.close();
			return TestService.readBody(conn);
		} catch (Exception e) {
			UcLogCat.e(TAG, "doHttpPost " + e);
			// Connect or read timeouts (10 s each), I/O errors and bad URLs all end here as null.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
