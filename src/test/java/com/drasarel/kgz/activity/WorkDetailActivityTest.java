/*
 * Runs one work-experience entry through add, edit and delete on WorkDetailActivity, checking each
 * result on a newly opened résumé page. openWork taps the résumé row whose company matches and
 * builds the editor from the started intent. work returns the matching Work, or null when no row
 * has that company.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Work;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkDetailActivityTest extends ResumeScreens {

	@Test
	public void addsEditsAndDeletesWorkExperience() {
		ResumeActivity resume = resumePage();
		click(resume, R.id.group_work);
		WorkDetailActivity a = open(WorkDetailActivity.class, shadowOf(resume).getNextStartedActivity());
		type(a, R.id.work_name, "星巴克咖啡");
		type(a, R.id.work_position, "店员");
		click(a, R.id.group_start_date);
		// Step 0 keeps the preselected date on each picker.
		pick(a, 0);
		click(a, R.id.group_end_date);
		pick(a, 0);
		action(a);
		// Waits for the editor to close before the résumé page is reopened and read.
		await(a::isFinishing);
		assertEquals("店员", work(resumePage(), "星巴克咖啡").getPosition());

		a = openWork(resumePage(), "星巴克咖啡");
		type(a, R.id.work_position, "店长");
		action(a);
		await(a::isFinishing);
		assertEquals("店长", work(resumePage(), "星巴克咖啡").getPosition());

		a = openWork(resumePage(), "星巴克咖啡");
		click(a, R.id.delete);
		await(a::isFinishing);
		assertNull(work(resumePage(), "星巴克咖啡"));
	}

	/** Taps the résumé page's work row of that company and waits for the editor to show it. */
	private static WorkDetailActivity openWork(ResumeActivity resume, String company) {
		ListView lv = (ListView) resume.findViewById(R.id.work_list_view);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (company.equals(((Work) lv.getAdapter().getItem(i)).getCompanyName()))
				lv.performItemClick(null, i, 0);
		WorkDetailActivity a = open(WorkDetailActivity.class, shadowOf(resume).getNextStartedActivity());
		// The editor fills its fields asynchronously, so the test waits until the company is
		// shown.
		await(() -> company.equals(text(a, R.id.work_name)));
		return a;
	}

	private static Work work(ResumeActivity resume, String company) {
		ListView lv = (ListView) resume.findViewById(R.id.work_list_view);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (company.equals(((Work) lv.getAdapter().getItem(i)).getCompanyName()))
				return (Work) lv.getAdapter().getItem(i);
		return null;
	}
}
