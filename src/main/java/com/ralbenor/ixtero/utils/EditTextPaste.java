/*
 * An EditText that rebuilds its whole content after a paste. Face tokens matching face_ plus three
 * digits plus .png become animated spans, and the other text is appended as plain text. The
 * content is split into text pieces around the tokens, then the pieces are blanked out to leave
 * the runs of tokens, and the two lists are appended back in alternating order. Each run is cut
 * into 12-character tokens, and textToFace looks each one up through AnimationManager using the
 * context given to setContext.
 */
package com.ralbenor.ixtero.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.ralbenor.ixtero.tools.AnimationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextPaste extends EditText implements View.OnFocusChangeListener {
	/**
	 * Only setContext assigns this; the constructors leave it null.
	 */
	private Context context;

	public EditTextPaste(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextPaste(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextPaste(Context context) {
		super(context);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The paste goes through the normal path first; the full text is then cleared and appended
		// again piece by piece.
		boolean consumed = super.onTextContextMenuItem(id);
		if (id == android.R.id.paste) {
			String content = getText().toString();
			getText().clear();
			String temp = content;

			// 先去掉图片
			String strings[] = content.split("face_[0-9]{3}.png");
			String stringsTemp[] = new String[strings.length + 1];
			for (int i = 0; i < strings.length; i++) {
				stringsTemp[i] = strings[i];
			}
			stringsTemp[stringsTemp.length - 1] = " ";

			for (int i = 0; i < stringsTemp.length; i++) {
				if (stringsTemp[i].length() > 0) {
					temp = replaceOutsideFaces(temp, stringsTemp[i]);
				}
			}

			String facestemp[] = temp.split(" ");

			List<String> list = new ArrayList<String>();
			for (int i = 0; i < facestemp.length; i++) {
				list.add(facestemp[i]);
			}

			String faces[] = new String[list.size() + 1];
			for (int j = 0; j < list.size(); j++) {
				faces[j] = list.get(j);
			}
			faces[faces.length - 1] = " ";

			// Content made only of tokens splits into no pieces, so the whole text is one run cut
			// into 12-character tokens.
			if (strings.length <= 0) {

				int len = faces[0].length() / 12;
				int x = 0;
				for (int i = 0; i < len; i++) {
					String string = faces[0].substring(x, x + 12);
					textToFace(string);
					x = x + 12;
				}
				return consumed;
			} else {
				// Text with no tokens becomes only spaces and splits into nothing, so it is put
				// back as plain text; "hello" becomes " " and is appended unchanged.
				if (facestemp.length <= 0) {
					append(content);
					return consumed;
				} else {
					// For content that begins with a token, each index appends its run of faces,
					// then the text piece with the same index.
					if (stringsTemp[0].length() == 0
							&& facestemp[0].length() > 0) {
						
						List<String> stringsList = new ArrayList<String>();
						
						for (int i = 0; i < strings.length; i++) {
							if(strings[i].length() > 0){
								stringsList.add(strings[i]);
							}
						}
						String  stringArray[] =  new  String [ stringsList.size()]; 
						for (int j = 0; j < stringsList.size(); j++) {
						     stringArray[j]  = stringsList.get(j);
						}
						for(int x= 0;x<stringsTemp.length;x++){
							if(x<faces.length ){
								if(faces[x].length() > 0){
								iterateFaces(faces,x);
								}
							}if(x<stringsTemp.length){
								if(x+1<= stringArray.length){
									if( stringArray[x].length() > 0){
										append( stringArray[x]);
									}
								}
								
							}
						}
						return consumed;
					} else {
						
						List<String> facesList = new ArrayList<String>();
						for (int i = 0; i < faces.length; i++) {
							if(faces[i].length() > 0){
								facesList.add(faces[i]);
							}
							
						}
						String  face[] =  new  String [ facesList.size()]; 
						for (int j = 0; j < facesList.size(); j++) {
						     face[j]  = facesList.get(j);
						}
						
						// The content starts with text, so each text piece is appended before its
						// faces. Adjacent faces form one chunk and leave an empty piece, so only a
						// non-empty piece takes the next chunk.
						int f = 0;
						for (int i = 0; i < strings.length; i++) {
							if(i< strings.length){
								if(strings[i].length() > 0){
									append(strings[i]);
								}
							}
							if (strings[i].length() == 0 || f >= face.length) {
								continue;
							}
							// Example: abface_001.pngcd appends ab, one token, then cd; the
							// trailing " " run is shorter than 12 and adds no token.
							int len = face[f].length() / 12;
							int x = 0;
							for (int j = 0; j < len; j++) {
								String string = face[f].substring(x, x + 12);
								textToFace(string);
								x = x + 12;
							}
							f++;
						}

						return consumed;
					}
				}
			}
		} else {
			return consumed;
		}
	}
	private static String replaceOutsideFaces(String text, String piece) {
		// The piece becomes a space only outside token matches, so text that also occurs inside a
		// token is kept there: piece "1" in "1face_001.png" gives " face_001.png".
		Matcher m = Pattern.compile("face_[0-9]{3}.png").matcher(text);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (m.find()) {
			sb.append(text.substring(last, m.start()).replace(piece, " "));
			sb.append(m.group());
			last = m.end();
		}
		sb.append(text.substring(last).replace(piece, " "));
		return sb.toString();
	}
	public void iterateFaces(String faces[],int i){
		int len = faces[i].length() / 12;
		int x = 0;
		for (int j = 0; j < len; j++) {
			String string = faces[i].substring(x, x + 12);
			textToFace(string);
			x = x + 12;
		}
	}
	/**
	 * A token with no matching animation is dropped; a match is appended as its own text, with the
	 * animation span covering all of it.
	 */
	public void textToFace(String face) {
		AnimationManager animManager = new AnimationManager();
		List<AnimationManager.Animation> all = animManager
				.allAnimation(context);
		AnimationManager.Animation selected = null;
		for (AnimationManager.Animation a : all) {
			if (face.equals(a.getFace())) {
				selected = a;
				break;
			}
		}
		if (selected != null) {
			SpannableString spannable = new SpannableString(face);
			AnimationSpan aniSpan = selected.getAnimationSpan(context);
			spannable.setSpan(aniSpan, 0, face.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			append(spannable);

		}

	}
}
