/*
 * Wraps support-library fragment transactions for adding, hiding, replacing and removing fragments
 * in a container view. Every method commits with commitAllowingStateLoss, so the change still goes
 * through after the host has saved its state, though it may not survive a restore. addFragmentInFB
 * and addFragmentNow push a back-stack entry named by the tag, and the two destroy methods pop
 * entries down to and including that name.
 */
package com.ralbenor.ixtero.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentManagerControl {

	public static void destroyFragment(FragmentManager fManager, Fragment fragment) {
		if (fManager != null) {
			// The tag is read first so the back-stack entry named after it can be looked up and
			// popped.
			String tag = fragment.getTag();
			FragmentTransaction ft = fManager.beginTransaction();
			ft.remove(fragment);
			if (null != fManager) {
				try {
					// The pop runs only while a fragment is still registered under the tag, and
					// any exception it raises is swallowed, so the removal below is still
					// committed.
					if (null != fManager.findFragmentByTag(tag)) {
						fManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				} catch (Exception e) {

				}
			}
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * No back-stack entry is added, so Back does not undo this. fManager must not be null here,
	 * unlike in the destroy methods.
	 */
	public static void addFragment(FragmentManager fManager, Fragment fragment, int container, String tag) {
		FragmentTransaction ft = fManager.beginTransaction();
		ft.add(container, fragment, tag);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 将已有的fragment隐藏，然后添加新的Fragment并加入回退栈
	 * @param fManager FragmentManager
	 * @param fragmentHide fragment
	 * @param fragmentAdd fragment
	 * @param container view id
	 * @param tag tag
	 */
	public static void addFragmentInFB(FragmentManager fManager, Fragment fragmentHide, Fragment fragmentAdd, int container,
			final String tag) {
		FragmentTransaction ft = fManager.beginTransaction();
		//隐藏fragmentHide
		ft.hide(fragmentHide);
		//添加fragmentAdd
		ft.add(container, fragmentAdd, tag);
		// The entry is named by the tag, so Back reverses both steps and shows fragmentHide again.
		ft.addToBackStack(tag);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Does nothing when the manager is null or no fragment has this tag.
	 */
	public static void destroyFragmentByTag(FragmentManager fManager, final String tag) {
		if (fManager != null) {
			Fragment fragment = fManager.findFragmentByTag(tag);
			if (fragment != null) {
				FragmentTransaction ft = fManager.beginTransaction();
				ft.remove(fragment);
				if (null != fManager) {
					try {
						if (null != fManager.findFragmentByTag(tag)) {
							fManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						}
					} catch (Exception e) {

					}
				}
				ft.commitAllowingStateLoss();
			}
		}
	}

	public static void addFragmentNow(FragmentManager fManager, Fragment fragment, int container, String tag) {
		FragmentTransaction ft = fManager.beginTransaction();
		ft.add(container, fragment, tag);
		ft.addToBackStack(tag);
		ft.commitAllowingStateLoss();
		// Runs this and any other queued transactions at once, so the fragment is attached and can
		// be found by its tag when the method returns.
		fManager.executePendingTransactions();// 立即压入栈并执行
	}

	public static void replacedFragment(FragmentManager fManager, Fragment fragment, int container, String tag) {
		FragmentTransaction ft = fManager.beginTransaction();
		// Replace removes the fragments already in the container before adding; no back-stack
		// entry is made.
		ft.replace(container, fragment, tag);
		ft.commitAllowingStateLoss();
	}
}
