package com.obvivia.util;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Benchmark contains methods to invoke profiles on ASN.1 encoding
 * and decoding operations.
 */
public class Benchmark
{
    //------------------------------------------------------------------------
    //  Data members

    protected AbstractData mValue = null;
    protected Coder mCoder = null;
    protected byte[] mEncoding = null;
    private Profiler.Result mEncodeTiming = null;
    private Profiler.Result mDecodeTiming = null;
    /**
     * Times are in milliseconds: 5000 is five seconds, both for warmup and for sampling.
     */
    protected int mWarmup = 5000;  // 5 seconds
    protected int mSamples = 1;
    protected int mSamplingTime = 5000; // 5 seconds
    protected Exception mEncodeExitStatus = null;
    protected Exception mDecodeExitStatus = null;

    
    //------------------------------------------------------------------------
    //  Constructors
    
    /**
     * Creates a Benchmark instance to profile the time taken on encoding and 
     * decoding operations.
     *
     * @param value the input AbstractData value
     *
     * @param coder the Coder object
     *
     * @see Coder
     */
    public Benchmark(
        AbstractData value,
        Coder coder)
    {
        mValue = value;
        mCoder = coder;
    }
    
    //------------------------------------------------------------------------
    //  Methods

    /**
     * Calls encode and decode tests.
     * <p> Exceptions are stored in encodeExitStatus() and decodeExitStatus().
     */
    public void run()
    {
        // Decode must run second because it reads the encoding and the exit status left by the
        // encode test.
        runEncodeTest();
        runDecodeTest();
    }

    private void runEncodeTest()
    {
        // Final so the anonymous task can use it. It is shared across iterations and reset on each
        // one.
        final ByteArrayOutputStream sink = new ByteArrayOutputStream();
        Profiler profiler = new Profiler(
            mSamplingTime, 
            mSamples, 
            mWarmup, 
            Profiler.SAMPLING_POLL, 
            true);
        mEncodeTiming = profiler.profile(
            new Profiler.Task()
            {
                public void codeToProfile() throws Exception
                {
                    // Without the reset each iteration would append, and the bytes kept for
                    // decoding would be many encodings joined together.
                    sink.reset();
                    mCoder.encode(mValue, sink);
                };
            });
        // valid result?
        if (mEncodeTiming != null)
            mEncoding = sink.toByteArray();
        // The encode status is stored before runDecodeTest, which checks it to decide whether to
        // decode at all.
        mEncodeExitStatus = profiler.exitStatus();
    }

    private void runDecodeTest()
    {
        // encode test failed? assume decode test would fail too.
        if (mEncodeExitStatus != null) {
            // Both statuses then hold the same exception, and no decode timing is measured.
            mDecodeExitStatus = mEncodeExitStatus;
            return;
        }
        // decode test
        final ByteArrayInputStream source = new ByteArrayInputStream(mEncoding);
        Profiler profiler = new Profiler(
            mSamplingTime, 
            mSamples, 
            mWarmup, 
            Profiler.SAMPLING_POLL, 
            true);
        mDecodeTiming = profiler.profile(
            new Profiler.Task()
            {
                public void codeToProfile() throws Exception
                {
                    // ByteArrayInputStream.reset rewinds to the mark, which stays at the start
                    // because mark is never called, so each iteration decodes the same bytes.
                    source.reset();
                    mCoder.decode(source, mValue);
                };
            });
        mDecodeExitStatus = profiler.exitStatus();
    }
    
    //------------------------------------------------------------------------
    //  Get/Set Methods
    
    /**
     * Sample time in milliseconds.  Zero or negative sample times are
     * not allowed.
     */
    public int samplingTime()
    {
        return mSamplingTime;
    }
    
    /**
     * Sets sample time in milliseconds.
     *
     * @param time sampling time in milliseconds.  Must be greater than zero.
     *
     * @throws IllegalArgumentException exception thrown if argument is
     * equal to or less than zero.
     */
    public void setSamplingTime(int time)
    {
        // Zero is rejected here, while setWarmupTime accepts zero.
        if (time <= 0) {
            throw new IllegalArgumentException("bad sampling time: " + time);
        }
        mSamplingTime = time;
    }

    /**
     * Returns warmup time, in milliseconds. Warmup time will be 
     * spent doing work before any timings are made.  The default is 
     * 5 seconds.
     */
    public int warmupTime()
    {
        return mWarmup;
    }

    /**
     * Sets warmup time, in milliseconds. Warmup time will be spent
     * doing work before any timings are made.
     *
     * @param time warmup time in milliseconds.  Must be greater than or equal
     * to zero.
     *
     * @throws IllegalArgumentException exception thrown if argument is less
     * than zero.
     */
    public void setWarmupTime(int time)
    {
        if (time < 0) {
            throw new IllegalArgumentException("bad warmup time: " + time);
        }
        mWarmup = time;
    }

    /**
     * Returns number of samples.  The default is 1.
     */
    private int numberOfSamples()
    {
        return mSamples;
    }
    
    /**
     * Sets number of samples.
     *
     * @param numSamples number of samples.  Must be greater than zero.
     *
     * @throws IllegalArgumentException exception thrown if argument is
     * equal to or less than zero.
     */
    private void setNumberOfSamples(int numSamples)
    {
        if (numSamples <= 0) {
            throw new IllegalArgumentException(
                "bad number of samples: " + numSamples);
        }
        mSamples = numSamples;
    }
    
    /**
     * Returns exit status of encode test. A null return value indicates
     * no Exception was caught; successful test.
     */
    public Exception encodeExitStatus()
    {
        return mEncodeExitStatus;
    }
    
    /**
     * Returns exit status of decode test. A null return value indicates
     * no Exception was caught; successful test.
     */
    public Exception decodeExitStatus()
    {
        return mDecodeExitStatus;
    }

    /**
     * Returns the average timing for encode test.
     * <p> Results are in milliseconds.
     * <p> A NaN return value indicates that encodeExitStatus exception was 
     * never null; that is, the encode test failed.
     */
    public double averageEncodeTiming()
    {
        // NaN when the profiler returned no result for encoding.
        return mEncodeTiming != null? mEncodeTiming.averageTiming(): Double.NaN;
    }
    
    /**
     * Returns the average timing for decode test.
     * <p> Results are in milliseconds.
     * <p> A NaN return value indicates that decodeExitStatus exception was 
     * never null; that is, the decode test failed.
     */
    public double averageDecodeTiming()
    {
        return mDecodeTiming != null? mDecodeTiming.averageTiming(): Double.NaN;
    }

} // end class Benchmark
