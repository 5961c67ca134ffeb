/*
 * Two-tab notice page that gives TabPagerActivity its title, the school and class tab labels, and
 * their fragment classes.
 */
package com.miritix.k12.activty;

import com.miritix.k12.R;
import com.miritix.k12.fragment.RemindClassesFragment;
import com.miritix.k12.fragment.RemindSchoolFragment;

/**
 * 通知提醒: 校级通知(RemindSchoolFragment.FRAGMENT_ONE)与班级通知(RemindClassesFragment.FRAGMENT_TWO)两个页签
 */
public class RemindActivity extends TabPagerActivity {

	public RemindActivity() {
		super(R.string.remind_title, R.string.remind_from_school, RemindSchoolFragment.class,
				R.string.remind_from_classes, RemindClassesFragment.class);
	}
}
