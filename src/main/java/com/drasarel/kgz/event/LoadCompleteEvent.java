/*
 * Event announcing that a job's details have loaded; it holds that Job.
 */
package com.drasarel.kgz.event;

import com.drasarel.kgz.entity.Job;

/**
 * 岗位详情已加载
 */
public class LoadCompleteEvent {

	private Job job;

	public LoadCompleteEvent(Job job) {

		this.job = job;
	}

	public Job getJob() {

		return job;
	}
}
