package com.obvivia.util;

/**
 * This <i>profiler</i> is a tool mainly meant for timing code loops.
 * It operates based on elapsed time, controlled by 
 * <code>System.currentTimeMillis()</code>, so its accuracy is limited by the
 * minimum resolution offered by <code>currentTimeMillis()</code>.
 * Instead of assuming a perfectly constant overhead,
 * the profiler yields a <code>Result</code> object 
 * which contains <i>individual</i> timing info for the various sampling cycles. 
 * This object provides methods for estimating the (linear) performance trend 
 * and its residuals. 
 * <p>
 * The execution of the test starts with warm-up followed by taking 
 * a number of sample timings.
 * <p>
 * <i>Warm-up</i><br>
 * Before collecting timings, the task to be profiled is run for some time to allow 
 * the loop timing to reach a maximal performance level. This is known as <i>warm-up</i>.
 * <p>
 * <i>Sampling</i><br>
 * Sampling consists of taking a number of <i>timestamps</i>, 
 * which are the execution times for the various sampling cycles.
 * The <i>tentative duration</i> of those cycles can be constant
 * or cumulative (that is, for a 1-minute sampling time, measure the work 
 * performed in the first 60 seconds, then measure the work performed in 
 * the first 120 seconds, and so on).
 * Regardless of sampling mode, all timings are collected because linear 
 * curve fitting using the timestamps and their <i>actual</i> iteration
 * count yield the best results.
 * <p>
 * <i>Polling</i><br> Polling is used to measure the throughput on a single stretch:
 * the task runs continuously and the work performed so far is recorded
 * at the end of every sampling cycle.
 */
public class Profiler {
	/** To be used with <code>setSamplingMode()</code> */
	public static int SAMPLING_POLL = 1;
	/** To be used with <code>setSamplingMode()</code> */
	public static int SAMPLING_INCREMENTAL = 2;
	/** To be used with <code>setSamplingMode()</code> */
	public static int SAMPLING_CUMULATIVE = 3;

	/**
	 * Sampling time is in ms and must be positive; the other counts and times are checked the same
	 * way by their setters.
	 */
	protected int mSamplingTime = 5000;		// # ms per monitoring cycle
	protected int mSamples = 5;				// # monitoring cycles (samples)
	protected int mWarmup = 5000;
	protected int mSamplingMode = Profiler.SAMPLING_POLL;
	protected boolean mExclusive = true;		// if true run with max priority
	protected boolean mDebugging = false;
	/**
	 * These buffers start null. setNumberOfSamples() allocates them with one entry per sample, and
	 * profile() replaces them after every successful run.
	 */
	protected int[] mTaskTimeStamps = null;
	protected int[] mTaskIterations = null;
	protected Exception mExitStatus = null;

	/**
	 * Instantiates a profiler with default values: sampling cycle: 5000 ms,
	 * number of samples: 5, warmup cycle: 5000 ms, sampling mode: polling,
	 * exclusive: true.
	 */
	public Profiler () {
		// Delegates to the full constructor so that the defaults pass through the same setter
		// checks.
		this(5000, 5, 5000, SAMPLING_POLL, true);
	}

	/**
	 * This constructor allows to set all the parameters relative to 
	 * the collection of statistics:
	 * <ul>
	 * <li> 'samplingTime': a value in ms determining the duration of a sampling cycle
	 * <li> 'samples': the number of sampling cycles 
	 * <li> 'warmupTime': the duration of the warmup cycle
	 * <li> 'samplingMode': mode for determining the iterations associated with each cycle
	 * <li> 'exclusive': if 'true', priority is raised to a maximum value
	 * </ul>
	 */
	public Profiler (int samplingTime, int samples, int warmupTime, 
						int samplingMode, boolean exclusive) {
		setSamplingTime(samplingTime);
		// Besides storing the count, this allocates the two sample buffers the sampling code
		// writes into.
		setNumberOfSamples(samples);
		setWarmupTime(warmupTime);
		setSamplingMode(samplingMode);
		setExclusive(exclusive);
	}

	/** 
	 * Returns the time spent in sampling a single data point.
	 * The sampling time is expressed in milliseconds.
	 */
	public int samplingTime() {
		return mSamplingTime;
	}

	/** 
	 * Changes the time spent in sampling a single data point.
	 * The new sampling time is expressed in milliseconds.
	 */
	public void setSamplingTime(int newSamplingTime) {
		if (newSamplingTime <= 0) {
			throw new IllegalArgumentException("bad sampling time: " + newSamplingTime );
		}
		mSamplingTime = newSamplingTime; 
	}

	/** 
	 * Returns the number of sampling cycles.
	 */
	public int numberOfSamples() {
		return mSamples;
	}

	/** 
	 * Changes the number of sampling cycles and resets the sample buffers.
	 */
	public void setNumberOfSamples(int newNumberOfSamples) {
		if (newNumberOfSamples <= 0) {
			throw new IllegalArgumentException(
				"bad number of samples: " + newNumberOfSamples );
		}
		mSamples = newNumberOfSamples; 
		// Any data from an earlier run is dropped, because the sizes of these arrays must always
		// equal mSamples.
		mTaskTimeStamps = new int[mSamples];
		mTaskIterations = new int[mSamples];
	}

	/** 
	 * Returns the time spent in the warmup phase, before sampling starts.
	 * The warmup time is expressed in milliseconds.
	 */
	public int warmupTime() {
		return mWarmup;
	}

	/** 
	 * Changes the time spent in the warmup phase, before sampling starts.
	 * The warmup time is expressed in milliseconds.
	 */
	public void setWarmupTime(int newWarmupTime) {
		if (newWarmupTime < 0) {
			throw new IllegalArgumentException("bad warmup time: " + newWarmupTime );
		}
		mWarmup = newWarmupTime; 
	}

	/** 
	 * Returns the sampling mode for collecting statistics.
	 */
	public int samplingMode() {
		return mSamplingMode;
	}

	/** 
	 * Changes the sampling mode for collecting statistics.
	 * If <code>SAMPLING_POLL</code> is set, the task runs in a single stretch
	 * of <code>samplingTime * numberOfSamples</code> ms, and the accumulated
	 * elapsed time and iterations are recorded at the end of each cycle.
	 * <p>
	 * If <code>SAMPLING_INCREMENTAL</code> is set, the task is restarted for
	 * every sample and run for <code>samplingTime</code> ms each time;
	 * the samples are treated as deltas and accumulated for the regression.
	 * <p>
	 * If <code>SAMPLING_CUMULATIVE</code> is selected, the task is restarted for
	 * every sample and each cycle is <code>samplingTime</code> ms longer than
	 * the previous one, giving more weight to later cycles.
	 */
	public void setSamplingMode(int newSamplingMode) {
		if (   (newSamplingMode != SAMPLING_POLL) && (newSamplingMode != SAMPLING_INCREMENTAL)
			&& (newSamplingMode != SAMPLING_CUMULATIVE) ) {
			throw new IllegalArgumentException(
				"bad sampling mode: " + newSamplingMode );
		}
		mSamplingMode = newSamplingMode; 
	}

	public boolean isExclusive() {
		return mExclusive;
	}

	public void setExclusive(boolean use_max_priority) {
		mExclusive = use_max_priority;
	}

	public void enableExclusive() {
		mExclusive = true;
	}

	public void disableExclusive() {
		mExclusive = false;
	}

	/** 
	 * Returns the exception associated with abortions (null if test ran OK)
	 */
	public Exception exitStatus() {
		return mExitStatus;
	}

	/** 
	 * Turns on diagnostic outputs.
	 */
	public void enableDebugging() {
		mDebugging = true;
	}

	/** 
	 * Turns off diagnostic outputs.
	 */
	public void disableDebugging() {
		mDebugging = false;
	}

	/** 
	 * Starts the performance measurement. If this method returns <code>null</code>,
	 * the task failed and the cause is available from <code>exitStatus()</code>.
	 * Otherwise raw metrics and statistics are available from the returned
	 * <code>Result</code> object.
	 */
	public Result profile(Task task) {
		// A warm-up time of 0 skips warm-up. The warm-up status is replaced by the sampling runs
		// that follow, so only their outcome decides the return value.
		if (mWarmup > 0) {
			if (mDebugging) System.out.print("//Warming up the loop ... ");
			mExitStatus = runTask(task, mWarmup); 
			if (mDebugging) System.out.println("done, " + task.elapsed() + " ms");
		}
		int total_time = 0;
		int total_iterations = 0;
		// Incremental and cumulative modes start a new thread per sample. Task.run() resets its
		// counters each time, so every entry covers one run from zero.
		if (mSamplingMode != SAMPLING_POLL) {
			int sampling = mSamplingTime;
			if (mDebugging) System.out.print("//Sampling ...");
			for (int i = 0; i < mSamples; i++) {
				mExitStatus = runTask(task, sampling );
				if (mDebugging) System.out.print(" " + i);
				// On failure the loop stops and the remaining entries keep whatever they held, but
				// profile() then returns null.
				if (mExitStatus != null) {		// task failed
					break;
				} else {
					// The long elapsed time is narrowed to int, which holds about 24 days of ms.
					mTaskTimeStamps[i] = (int) task.elapsed();
					mTaskIterations[i] = task.iterations();
					total_time += mTaskTimeStamps[i];
					total_iterations  += mTaskIterations[i];
					// Cumulative durations grow by one sampling time per cycle: with 5000 ms and 5
					// samples the runs last 5000, 10000, 15000, 20000 and 25000 ms.
					if (mSamplingMode == SAMPLING_CUMULATIVE) sampling += mSamplingTime;
				}
			}
			if (mDebugging) System.out.println(" done");
		} else {
			if (mDebugging) System.out.print("//Begin polling ... ");
			// Polling runs a single thread for samplingTime * samples ms (5000 * 5 = 25000 ms by
			// default) and fills both buffers itself.
			mExitStatus = runTask(task, mSamplingTime, mSamples);
			if (mExitStatus == null) {
				// note that intermediate timings are accumulated
				total_time = mTaskTimeStamps[mSamples - 1];
				// The last poll already holds the running totals.
				total_iterations  = mTaskIterations[mSamples - 1];
			}
			if (mDebugging) System.out.println("done, " + task.elapsed() + " ms");
		}
		if (mExitStatus == null) {
			Result result = new Result(
				mTaskTimeStamps, mTaskIterations,
				total_time, total_iterations,
				mSamplingMode == SAMPLING_INCREMENTAL);
			// The Result keeps references to these arrays, so the next run must write into new
			// ones.
			mTaskTimeStamps = new int[mSamples];
			mTaskIterations = new int[mSamples];
			return result;
		}
		return null;
	}

	/**
	 * Runs the task in its own thread for about millis ms, then asks it to stop. The second join
	 * waits until the current codeToProfile() call returns.
	 */
	protected Exception runTask(Task task, int millis) {
		Thread proc = new Thread(task);
		final int curr_priority = Thread.currentThread().getPriority();
		if (mExclusive) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			proc.setPriority(Thread.MAX_PRIORITY);
		}
		proc.start();
		try {
			proc.join(millis);
			task.terminate();
			proc.join();
		} catch (InterruptedException e) { 
		}
		// Gives the calling thread back the priority it had before the run.
		if (mExclusive) Thread.currentThread().setPriority(curr_priority);
		return task.exitStatus();
	}

	/**
	 * Polling variant: the task starts once, so each recorded time and count is cumulative from
	 * that start.
	 */
	protected Exception runTask(Task task, int millis, int polls) {
		Thread proc = new Thread(task);
		final int curr_priority = Thread.currentThread().getPriority();
		if (mExclusive) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			proc.setPriority(Thread.MAX_PRIORITY);
		}
		proc.start();
		try {
			for (int i = 0; i < polls; i++) {
				// The join returns after millis ms, or at once if the task has already ended. In
				// that case the later polls repeat its final values.
				proc.join(millis);
				mTaskIterations[i] = task.iterations();
				mTaskTimeStamps[i] = (int)task.elapsed();
			}
			task.terminate();
			proc.join();
		} catch (InterruptedException e) { 
		}
		if (mExclusive) Thread.currentThread().setPriority(curr_priority);
		return task.exitStatus();
	}

	/**
	 * This base class is abstract to enforce extending it
	 * before running a profiling session. <code>Profiler</code> instances
	 * will repeatedly execute the <code>codeToProfile()</code> method in a
	 * separate thread.
	 */
	public static abstract class Task implements Runnable {
		/**
		 * Holds the start time while running and the total duration once run() ends. elapsed()
		 * tells the two apart by the running flag.
		 */
		protected long timer;
		protected volatile int iterations;
		protected Exception exit_status;
		protected volatile boolean running;	// volatile needed to assure the thread sees changes

		/** 
		 * Default constructor.
		 */
		public Task () {
			super();
			timer = 0;
			iterations = 0;
			exit_status = null;
			running = true;
		}

		/**
		 * Runs the timing loop and records the elapsed time.
		 * It implements the <code>Runnable</code> interface so the 
		 * <code>Task</code> may be spawned in another thread.
		 */
		public void run() {
			// Resetting here lets one Task instance be run again for warm-up and for each sample.
			running = true;
			iterations = 0;
			exit_status = null;
			try {
				timer = System.currentTimeMillis();
				timingLoop( );
			} catch (Exception e) {
				exit_status = e;
			} finally {
				// Done in finally so a duration exists even when the profiled code throws. running
				// is cleared last, so a reader that sees false also sees the final duration.
				timer = System.currentTimeMillis() - timer;
				running = false;
			}
		}

		/** 
		 * Runs a timing loop, executing the user's method once on every iteration.
		 */
		protected void timingLoop() throws Exception {
			// The flag is checked only between calls, so terminate() takes effect after the
			// current call. A call that throws is not counted.
			while (running) {
				codeToProfile();
				iterations++;
			}
		}

		/** 
		 * Holds the user's method to be profiled. 
		 * Users write their code by overriding this method.
		 */
		public void codeToProfile() throws Exception {
			// A Task that does not override this fails on its first iteration, so profile()
			// returns null with this exception as exit status.
			throw new NullPointerException("No code to profile");
		}

		/** 
		 * Sets a flag telling the task it should finish at the next iteration
		 * of the timing loop. Do not confuse with <code>Thread.stop()</code>.
		 */
		void terminate() {
			running = false;
		}

		/** 
		 * Check the time elapsed so far.
		 * If the task hasn't finished, this will return a fresh value; otherwise
		 * it will just return the final accumulated time.
		 */
		long elapsed() {
			return running ? System.currentTimeMillis() - timer : timer;
		}

		/** 
		 * Yield the number of times the loop has been executed so far. 
		 */
		int iterations() {
			return iterations;
		}

		/** 
		 * Normally available only after the task has completed: if it returns
		 * <code>null</code>, the task finished normally, otherwise the exception
		 * thrown by the profiled code is returned.
		 */
		Exception exitStatus() {
			return exit_status;
		}
	}

	/**
	 * Instances of this class hold the data and statistics 
	 * obtained from <code>Profiler</code> runs.
	 */
	public static class Result {
		// those are the actual data collected 
		protected int[] mTimeStamps;
		protected int[] mIterations;
		protected boolean mDataIsSingular;	// if 'true', timestamps are deltas

		// those are the simple-regression statistics based on those
		protected int mTotalTime;
		protected int mTotalIterations;
		protected double mIterationTiming;
		protected double mEstimatedBias;

		/**
		 * Only client of this class is <code>Profiler</code>, so this constructor
		 * remains hidden from API users.
		 */
		protected Result (int[] timeStamps, int[] iterations,
				int totalTime, int totalIterations, boolean deltas) {
			if ((timeStamps == null) || (iterations == null)) {
				throw new NullPointerException("unexpected null argument");
			} else if (timeStamps.length != iterations.length) {
				throw new IllegalArgumentException(
					"'timeStamps' and 'iterations' have different length");
			}
			mTimeStamps = timeStamps;
			mIterations = iterations;
			mTotalTime = totalTime;
			mTotalIterations = totalIterations;
			mDataIsSingular = deltas;
			// Statistics are computed once here. Later changes to the arrays returned by the
			// getters do not update them.
			average();
		}

		/**
		 * Computes the linear regression parameters for the average iteration
		 * timing and the instrumental bias. The computation is performed using
		 * multiple timestamps and their corresponding number of iterations.
		 * <p>
		 * The model is T = <i>a*N +b</i>, where 'N' is the number of iterations,
		 * <i>a</i> the average iteration timing and <i>b</i> the instrumental bias.
		 * If the data are deltas, they are accumulated before fitting.
		 * With a single sample no regression is done: the timing is
		 * 'total time/total iterations' and the bias is zero.
		 * <p>
		 * <i>Computational algorithm</i><br>
		 * The least-squares fit minimizes:
		 * <pre>
		 *     SUM( Ti - (a*Ni + b) )^2
		 * </pre>
		 * Minimizing it by variable partials yields:
		 * <pre>
		 *     a = n*SUM(Ti*Ni) - SUM(Ti)*SUM(Ni)      b = SUM(Ti)*SUM(Ni^2) - SUM(Ti*Ni)*SUM(Ni)
		 *         ---------------------------            ---------------------------
		 *            n*SUM(Ni^2) - SUM(Ni)^2                n*SUM(Ni^2) - SUM(Ni)^2
		 * </pre>
		 * It doesn't provide any confidence measure.
		 */
		protected void average() {
			final int actual_samples = numberOfSamples();
			if (actual_samples > 1) {
				double SUM_Ni = 0;	// x
				double SUM_Ti = 0;	// y
				double SUM_NiTi = 0;// x*y
				double SUM_NiNi = 0;// x^2
				int i;
				double y, x;		// get the values for the sum: x, y
				for (i = 0; i < actual_samples; i++) {
					// Deltas become running sums, e.g. timestamps 5000, 5000, 5000 give y = 5000,
					// 10000, 15000.
					if (mDataIsSingular) {	// deltas: accumulate them
						y = 0.0d;
						x = 0.0d;
						for (int k = 0; k <= i; k++) {
							y += mTimeStamps[k];
							x += mIterations[k];
						}
					} else {
						y = (double)mTimeStamps[i];
						x = (double)mIterations[i];
					}
					SUM_NiNi += x * x;
					SUM_Ni += x;
					SUM_Ti += y;
					SUM_NiTi += x * y;
				}
				// Example: points (N, T) = (1000, 1010) and (2000, 2010) give den = 1e6, a = 1.0
				// ms and b = 10 ms. den is 0 when every x is equal, and the double division then
				// yields NaN or Infinity instead of throwing.
				final double den = actual_samples * SUM_NiNi - SUM_Ni * SUM_Ni;
				mIterationTiming = (actual_samples * SUM_NiTi - SUM_Ni * SUM_Ti)/den; 
				mEstimatedBias = (SUM_Ti * SUM_NiNi - SUM_NiTi * SUM_Ni)/den;
			} else {
				// no regression, just compute total_time / total_iterations 
				mIterationTiming = (double)mTotalTime/(double)mTotalIterations;
				mEstimatedBias = 0.0d;
			}
		}

		/** 
		 * Returns the number of samples. 
		 */
		public int numberOfSamples() {
			return mTimeStamps.length;
		}

		/** 
		 * Returns the data points collected, as a vector of <i>times</i>
		 * (in ms) taken at the end of each sampling cycle.
		 */
		public int[] timeStampStatistics() {
			return mTimeStamps;
		}

		/** 
		 * Returns the data points collected, as a vector of
		 * <i>iteration counts</i> corresponding to  <code>timeStampStatistics()</code>.
		 */
		public int[] iterationStatistics() {
			return mIterations;
		}

		/** 
		 * Returns the total amount of time spent in sampling.
		 */
		public int totalTime() {
			return mTotalTime;
		}

		/** 
		 * Returns the total amount of iterations corresponding to 
		 * <code>totalTime()</code>.
		 */
		public int totalIterations() {
			return mTotalIterations;
		}

		/** 
		 * Returns the fitted average of iteration timings (in ms). 
		 */
		public double averageTiming() {
			return mIterationTiming;
		}

		/** 
		 * Returns the estimated instrumental bias (the intercept of the fitted
		 * model), in ms.
		 */
		public double estimatedBias() {
			return mEstimatedBias;
		}

		/** 
		 * Returns the raw error (residuals) between fitted-model values (as computed by
		 * <code>iterationStatistics()[i]*averageTiming() +estimatedBias()</code>), versus real one.
		 * If the data are deltas, the accumulated values are used, as in the fit.
		 * The values are in ms.
		 */
		public double[] residuals() {
			final int samples = numberOfSamples();
			double[] error = new double[samples];
			double y = 0.0d;
			double x = 0.0d;
			for (int i = 0; i < samples; i++) {
				if (mDataIsSingular) {	// deltas: accumulate them
					y += mTimeStamps[i];
					x += mIterations[i];
				} else {
					y = mTimeStamps[i];
					x = mIterations[i];
				}
				// A positive value means the measured time is above the fitted line.
				error[i] = y - (mIterationTiming * x + mEstimatedBias);
			}
			return error;
		}

		/** 
		 * Returns the percent relative error between fitted-model values versus real 
		 * one. It is computed as 100*<code>residuals()[i]</code>/<code>timeStampStatistics()[i]</code>.
		 */
		public double[] relativeResiduals() {
			final int samples = numberOfSamples();
			double[] error = residuals();
			for (int i = 0; i < samples; i++) {
				// A zero timestamp gives Infinity or NaN.
				error[i] = 100.0d*error[i]/mTimeStamps[i];
			}
			return error;
		}
	}
}
