/*
 * Event announcing that a resume has loaded. It keeps the given Resume reference, with wildcard
 * type, and offers it only through a getter.
 */
package com.drasarel.kgz.event;

import com.drasarel.kgz.entity.Resume;

/**
 * 简历已加载
 */
public class CacheResumeEvent {

	private Resume<?> resume;

	public CacheResumeEvent(Resume<?> resume) {

		this.resume = resume;
	}

	public Resume<?> getResume() {

		return resume;
	}
}
