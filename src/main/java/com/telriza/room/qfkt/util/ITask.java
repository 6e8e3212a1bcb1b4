/*
 * Contract for a task: before computes a result, after consumes it.
 */
package com.telriza.room.qfkt.util;

public interface ITask<Params, Progress, Result> {
	Result before(Params... params) throws Exception;

	void after(Result result);

	void exception();
}
