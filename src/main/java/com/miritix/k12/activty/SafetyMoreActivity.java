/*
 * Two-tab safety record page that gives TabPagerActivity its title, tab labels and the fragment
 * classes for all and abnormal records.
 */
package com.miritix.k12.activty;

import com.miritix.k12.R;
import com.miritix.k12.fragment.SafetyAbnormalFragment;
import com.miritix.k12.fragment.SafetyCommonsFragent;

/**
 * 安全记录: 全部记录(SafetyCommonsFragent)与异常记录(SafetyAbnormalFragment)两个页签
 */
public class SafetyMoreActivity extends TabPagerActivity {

	public SafetyMoreActivity() {
		super(R.string.safety_more, R.string.safety_commons, SafetyCommonsFragent.class,
				R.string.safety_abnormal, SafetyAbnormalFragment.class);
	}
}
