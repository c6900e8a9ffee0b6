/*
 * Edits the education entry from the résumé page and checks that school name, major and start
 * month are saved. The check reads the first row of the reopened page's school list.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.School;
import com.drasarel.kgz.util.CONST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolDetailActivityTest extends ResumeScreens {

	@Test
	public void savesEducation() {
		ResumeActivity resume = resumePage();
		click(resume, R.id.group_school);
		SchoolDetailActivity a = open(SchoolDetailActivity.class, shadowOf(resume).getNextStartedActivity());
		// The field is read before typing, to confirm the editor opened with the résumé's school.
		assertEquals(CONST.RESUME.getSchool(), text(a, R.id.school_name));
		type(a, R.id.school_name, "北京大学");
		type(a, R.id.school_major, "计算机");
		click(a, R.id.school_start_date);
		// Step -1 moves the month wheel one item back; if that leaves it unchanged, pick falls
		// back to item 0.
		String month = pick(a, -1);
		action(a);
		await(a::isFinishing);

		School school = (School) ((ListView) resumePage().findViewById(R.id.school_list_view)).getAdapter().getItem(0);
		assertEquals("北京大学", school.getSchoolName());
		assertEquals("计算机", school.getSpecialty());
		// Expected start time: the first five characters of the résumé's start time plus the
		// picked month as two digits. For example, the prefix 2015- with month 3 gives 2015-03.
		assertEquals(CONST.RESUME.getStartTime().substring(0, 5) + String.format("%02d", Integer.parseInt(month)), school.getStartTime());
	}
}
