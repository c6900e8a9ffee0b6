/*
 * Checks that the résumé page shows the signed-in résumé held in CONST.RESUME. It also checks that
 * a newly picked salary is saved to the server and appears when the page is opened again.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.entity.School;
import com.drasarel.kgz.util.CONST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResumeActivityTest extends ResumeScreens {

	@Test
	public void showsResumeAndSavesSalary() {
		// Keeps the résumé loaded at sign-in, to compare against the page and the later server
		// copy.
		Resume<?> r = CONST.RESUME;
		ResumeActivity a = resumePage();
		assertEquals(r.getRealName(), text(a, R.id.real_name));
		assertTrue(text(a, R.id.hope_place).startsWith(r.getWorkPlaceList().get(0).getName()));
		assertEquals(r.getWorkExperienceList().size(), ((ListView) a.findViewById(R.id.work_list_view)).getAdapter().getCount());
		assertEquals(r.getSchool(), ((School) ((ListView) a.findViewById(R.id.school_list_view)).getAdapter().getItem(0)).getSchoolName());

		click(a, R.id.group_salary);
		String salary = pick(a, 1);
		// The save is asynchronous, so the test polls the server copy until its salary has changed
		// before reopening the page.
		await(() -> serverResume().getSalary() != r.getSalary());
		// A fresh résumé page must show exactly the text picked on the wheel.
		assertEquals(salary, text(resumePage(), R.id.salary));
	}
}
