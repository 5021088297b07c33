/*
 * Records microphone audio to an AMR_NB file under FileConfig.PATH_MEDIA and plays audio files
 * from the app's assets. While recording, a Handler polls the recorder's peak amplitude every
 * SPACE milliseconds, turns it into decibels and passes it to the OnMediaDBListener until
 * stopRecord cancels the loop. Playback shares a single MediaPlayer that is created lazily, reset
 * before each new source, and started by its prepared listener. Callers must hold record and
 * storage permission, and the instance must be built on a thread with a Looper because the Handler
 * binds to it.
 */
package com.ixtania.syrobot.util.common

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.util.Log
import com.ixtania.syrobot.data.FileConfig
import java.io.IOException

/**
 * 媒体类工具类
 * 录音，播放MP3
 *
 * 使用前请先申请录音权限和存储权限
 */
class MediaUtil {

    companion object {
        private const val TAG = "MediaUtil"

        /**
         * Reference amplitude for the decibel formula; at 1 the result is 20 * log10 of the raw
         * amplitude.
         */
        private const val BASE = 1
        private const val SPACE = 300L// 间隔取样时间

    }

    private var listener: OnMediaDBListener? = null
    private var mMediaRecorder: MediaRecorder? = null
    /**
     * Every recording writes to this same file, so a new recording replaces the previous one.
     */
    private var filePath: String =FileConfig.PATH_MEDIA+"voice"


    /**
     * 开始录音
     */
    fun startRecord() {
        // 开始录音
        /* ①Initial：实例化MediaRecorder对象 */
        if (mMediaRecorder == null)
            // The existing recorder is reused when one is already held; otherwise a new one is
            // created.
            mMediaRecorder = MediaRecorder()
        try {
            /* ②setAudioSource/setVedioSource */
            mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)// 设置麦克风
            /* ②设置输出格式 */
            mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
            /* ③设置音频文件的编码：AAC/AMR_NB/AMR_MB/Default 声音的（波形）的采样 */
            mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

            /* ④设置输出文件的路径 */
            mMediaRecorder!!.setOutputFile(filePath)
            /* 准备、开始 */
            mMediaRecorder!!.prepare()
            // Polling starts only once start succeeds, so the dB loop never runs against an
            // unstarted recorder.
            mMediaRecorder!!.start()
            updateMicStatus()
        } catch (e: IllegalStateException) {
            // The recorder is released and cleared on failure so the next startRecord builds a
            // fresh one instead of reusing it in an error state.
            Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + e.message)
            mMediaRecorder?.release()
            mMediaRecorder = null
        } catch (e: IOException) {
            Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + e.message)
            mMediaRecorder?.release()
            mMediaRecorder = null
        }

    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        if (mMediaRecorder == null)
            return
        // The polling callback is removed before release so it cannot run against a released
        // recorder.
        mHandler.removeCallbacks(mUpdateMicStatusTimer)

        try {
            // stop throws if too little audio was captured, for example when stop comes right
            // after start, so the exception is caught and reset and release still run.
            mMediaRecorder!!.stop()
        } catch (e: RuntimeException) {
            Log.i(TAG, "stopRecord: stop failed " + e.message)
        }
        mMediaRecorder!!.reset()
        mMediaRecorder!!.release()
        mMediaRecorder = null
    }

    /**
     * 获取分贝值
     *
     * getMaxAmplitude,返回自上一次调用该方法以来录音的最大振幅
     */
    private fun updateMicStatus() {
        if (mMediaRecorder != null) {
            // Peak amplitude since the last call, in the range 0 to 32767.
            val ratio = mMediaRecorder!!.getMaxAmplitude()
                .toDouble() / BASE
            // For example, an amplitude of 1000 gives 20 * 3 = 60 dB and 32767 gives about 90.3
            // dB; 0 or 1 gives 0 so log10 never sees zero.
            val dbValue = if (ratio > 1) {
                20 * Math.log10(ratio)
            } else {
                0.0
            }
            Log.d(TAG, "分贝值：" + dbValue)

            listener?.getDB(dbValue.toInt())

            // The method schedules itself again, so the loop runs until stopRecord removes the
            // callback or the recorder becomes null.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE)
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds this object, and the callbacks run
     * on that thread.
     */
    private val mHandler = Handler()
    private val mUpdateMicStatusTimer = Runnable { updateMicStatus() }

    //用于设置、获取分贝
    fun setOnMediaDBListener(listener: OnMediaDBListener) {
        this.listener = listener
    }

    /**
     * 分贝获取
     */
    interface OnMediaDBListener {
        fun getDB(db: Int)
    }



    /*音乐播放*/
    private var mMediaPlayer: MediaPlayer? = null

    /**
     * 播放器初始化
     */
    fun initPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
        }
        if(mMediaPlayer!=null){
            // Playback begins here once the player reports it is prepared; playSound never calls
            // start itself.
            mMediaPlayer!!.setOnPreparedListener() { mediaPlayer: MediaPlayer? ->
                if (mMediaPlayer != null) {
                    mMediaPlayer!!.start()
                }
            }
        }
        Log.d(TAG, "initPlayer: $mMediaPlayer")

    }

    /**
     * 音乐播放
     *
     * @param context          context
     * @param path             路径
     * @param isLoop           是否循环播放
     * @param completionListener 播放完事件回调
     */
    fun playSound(
        context: Context,
        path: String,
        isLoop: Boolean,
        completionListener: OnSoundCompletionListener?
    ) {
        if (mMediaPlayer == null) {
            initPlayer()
        }
        if (completionListener != null && mMediaPlayer != null) {
            // The listener is set only when one is given, so passing null leaves any listener set
            // by an earlier call in place.
            mMediaPlayer!!.setOnCompletionListener { completionListener.onCompletion() }
        }

        // path is relative to the assets folder; openFd is outside the try, so an IOException for
        // a missing asset goes to the caller.
        val assetFileDescriptor = context.assets.openFd(path)
        try {
            if (mMediaPlayer != null) {
                //支持多次播放，停止之后需要播放一次，需要reset才可以
                mMediaPlayer!!.reset()
            }
            if (mMediaPlayer != null) {
                mMediaPlayer!!.isLooping = isLoop
            }
            if (mMediaPlayer != null) {
                // Offset and length are needed because an asset descriptor can point into a larger
                // file rather than start at its beginning.
                mMediaPlayer!!.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset, assetFileDescriptor.length
                )
            }
            if (mMediaPlayer != null) {
                // prepare runs synchronously, so this call blocks until the source is ready and
                // then leads to the prepared listener starting playback.
                mMediaPlayer!!.prepare()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }  catch (e: IllegalStateException) {
            Log.e("PlayerLog", "playSound: $e")
        } finally {
            // The descriptor is closed after every attempt, whether it succeeded or failed.
            assetFileDescriptor.close()
        }
    }

    /**
     * 停止播放
     */
    fun stopSound() {
        if (mMediaPlayer != null) {
            // stop followed by reset puts the player back in its idle state, so the next playSound
            // can set a new data source.
            mMediaPlayer!!.stop()
        }
        if (mMediaPlayer != null) {
            mMediaPlayer!!.reset()
        }
    }

    /**
     * 是否在播放状态
     *
     * @return 结果
     */
    fun isPlaying(): Boolean {
        // Returns false when no player exists, for example before playSound or after releaseSound.
        return mMediaPlayer != null && mMediaPlayer!!.isPlaying
    }

    /**
     * 播放完成回调
     */
    interface OnSoundCompletionListener {
        fun onCompletion()
    }

    fun releaseSound() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.stop()
        }
        if (mMediaPlayer != null) {
            mMediaPlayer!!.reset()
        }
        if (mMediaPlayer != null) {
            // release frees the player's resources; clearing the field afterwards makes the next
            // playSound create a new player through initPlayer.
            mMediaPlayer!!.release()
        }
        mMediaPlayer = null
        Log.d(TAG, "releaseSound: $mMediaPlayer")
    }

}
