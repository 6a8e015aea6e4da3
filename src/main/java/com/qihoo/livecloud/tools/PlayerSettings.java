/*
 * Holds player tuning values as plain fields behind getters and setters; nothing in the class
 * interprets them. The constructor sets most fields to the NO_USE_CLOUDCONTROL sentinel. The
 * exceptions are skipDetectFull, bufferingType and use_hw_decode, which start at 0; sound_speed_1,
 * which starts at 0.0; and open_addgroup, which starts at 1. use_qy265dec is never assigned here
 * and keeps Java's default of 0. toString prints the values for logging.
 */
package com.qihoo.livecloud.tools;

public class PlayerSettings {
	/**
	 * Marks a setting as still holding its constructor default. Since -1000 is also an ordinary
	 * int, a setter storing -1000 is indistinguishable from an untouched field. The constant is
	 * private, so outside code can only compare against the literal.
	 */
	private static final int NO_USE_CLOUDCONTROL = -1000;
	/**
	 * The fields are package-private, so classes in com.qihoo.livecloud.tools can read or write
	 * them directly and bypass the accessors.
	 */
	int skipDetectFull;
	int bufferingType;
	/**
	 * bufferingFirst and bufferingMaxTime start at the sentinel, unlike bufferingType beside them,
	 * which starts at 0.
	 */
	int bufferingFirst;
	int bufferingMaxTime;
	
	int use_sound_speed;
	int duration_sound_speed_1;
	/**
	 * The only float setting. It starts at 0.0 rather than the sentinel, so a check for -1000 does
	 * not apply to it.
	 */
	float sound_speed_1;
	
	int use_rtmp_delay_reconnection;
	int duration_delay_reconnection;
	int use_framedrop_first;
	int max_buffering_delay;
	int max_rtmp_reconnection_waittime;
	
	/**
	 * The huikan_ fields form a second set of skip-detect and buffering values beside
	 * skipDetectFull, bufferingFirst and bufferingMaxTime, and all three start at the sentinel.
	 */
	int huikan_skip_detect_fullstreaminfo;
	int huikan_buffering_first;
	int huikan_buffering_max_time;
	
	/**
	 * Starts at 0, not the sentinel, so an unchanged value reads as 0.
	 */
	int use_hw_decode;
	
	int gp_play_state_upload;
	/**
	 * Declared long, so the int sentinel is widened to -1000L in the constructor, and
	 * getGp_play_state_upload_size returns a long.
	 */
	long gp_play_state_upload_size;
	
	/**
	 * Nothing in this class assigns it, so it stays 0 unless code in the same package writes the
	 * field directly. getUse_qy265dec reads it, and toString prints it.
	 */
	int use_qy265dec;
	
	public int getSkipDetectFull() {
		return skipDetectFull;
	}
	public void setSkipDetectFull(int skipDetectFull) {
		this.skipDetectFull = skipDetectFull;
	}
	public int getBufferingType() {
		return bufferingType;
	}
	public void setBufferingType(int bufferingType) {
		this.bufferingType = bufferingType;
	}
	public int getBufferingFirst() {
		return bufferingFirst;
	}
	public void setBufferingFirst(int bufferingFirst) {
		this.bufferingFirst = bufferingFirst;
	}
	public int getBufferingMaxTime() {
		return bufferingMaxTime;
	}
	public void setBufferingMaxTime(int bufferingMaxTime) {
		this.bufferingMaxTime = bufferingMaxTime;
	}
	public int getUse_sound_speed() {
		return use_sound_speed;
	}
	public void setUse_sound_speed(int use_sound_speed) {
		this.use_sound_speed = use_sound_speed;
	}
	public int getDuration_sound_speed_1() {
		return duration_sound_speed_1;
	}
	public void setDuration_sound_speed_1(int duration_sound_speed_1) {
		this.duration_sound_speed_1 = duration_sound_speed_1;
	}
	public float getSound_speed_1() {
		return sound_speed_1;
	}
	public void setSound_speed_1(float sound_speed_1) {
		this.sound_speed_1 = sound_speed_1;
	}
	public int getUse_rtmp_delay_reconnection() {
		return use_rtmp_delay_reconnection;
	}
	public void setUse_rtmp_delay_reconnection(int use_rtmp_delay_reconnection) {
		this.use_rtmp_delay_reconnection = use_rtmp_delay_reconnection;
	}
	public int getDuration_delay_reconnection() {
		return duration_delay_reconnection;
	}
	public void setDuration_delay_reconnection(int duration_delay_reconnection) {
		this.duration_delay_reconnection = duration_delay_reconnection;
	}
	public int getUse_framedrop_first() {
		return use_framedrop_first;
	}
	public void setUse_framedrop_first(int use_framedrop_first) {
		this.use_framedrop_first = use_framedrop_first;
	}
	public int getMax_buffering_delay() {
		return max_buffering_delay;
	}
	public void setMax_buffering_delay(int max_buffering_delay) {
		this.max_buffering_delay = max_buffering_delay;
	}
	public int getHuikan_skip_detect_fullstreaminfo() {
		return huikan_skip_detect_fullstreaminfo;
	}
	public void setHuikan_skip_detect_fullstreaminfo(
			int huikan_skip_detect_fullstreaminfo) {
		this.huikan_skip_detect_fullstreaminfo = huikan_skip_detect_fullstreaminfo;
	}
	public int getHuikan_buffering_first() {
		return huikan_buffering_first;
	}
	public void setHuikan_buffering_first(int huikan_buffering_first) {
		this.huikan_buffering_first = huikan_buffering_first;
	}
	public int getHuikan_buffering_max_time() {
		return huikan_buffering_max_time;
	}
	public void setHuikan_buffering_max_time(int huikan_buffering_max_time) {
		this.huikan_buffering_max_time = huikan_buffering_max_time;
	}
	
	public int getUse_hw_decode() {
		return use_hw_decode;
	}
	public void setUse_hw_decode(int use_hw_decode) {
		this.use_hw_decode = use_hw_decode;
	}
	public void setGp_play_state_upload(int gp_play_state_upload){
		this.gp_play_state_upload = gp_play_state_upload;
	}
	public int getGp_play_state_upload(){
		return gp_play_state_upload;
	}
	public void setGp_play_state_upload_size(long gp_play_state_upload_size){
		this.gp_play_state_upload_size = gp_play_state_upload_size;
	}
	public long getGp_play_state_upload_size(){
		return gp_play_state_upload_size;
	}
    public int getMax_rtmp_reconnection_waittime() {
		return max_rtmp_reconnection_waittime;
	}
	public void setMax_rtmp_reconnection_waittime(
			int max_rtmp_reconnection_waittime) {
		this.max_rtmp_reconnection_waittime = max_rtmp_reconnection_waittime;
	}
	public int getUse_qy265dec() {
		return use_qy265dec;
	}
	
	/**
	 * open_addgroup is declared after its accessors; Java resolves fields regardless of order, and
	 * the constructor sets it to 1.
	 */
	public void setOpen_addgroup(int open_addgroup) {
		this.open_addgroup = open_addgroup;
	}
	
	public int getOpen_addgroup() {
		return open_addgroup;
	}
	
	int open_addgroup;
	/**
	 * Every field except use_qy265dec is assigned here, so a new instance always has the defaults
	 * listed above until a setter runs.
	 */
	public PlayerSettings() {
		skipDetectFull = 0;
		
		bufferingType = 0;
		bufferingFirst = NO_USE_CLOUDCONTROL;
		bufferingMaxTime = NO_USE_CLOUDCONTROL;
		
		use_sound_speed = NO_USE_CLOUDCONTROL;
		duration_sound_speed_1 = NO_USE_CLOUDCONTROL;
		sound_speed_1 = 0.0f;
		
		use_rtmp_delay_reconnection = NO_USE_CLOUDCONTROL;
		duration_delay_reconnection = NO_USE_CLOUDCONTROL;
		
		use_framedrop_first = NO_USE_CLOUDCONTROL;
		max_buffering_delay = NO_USE_CLOUDCONTROL;
		max_rtmp_reconnection_waittime = NO_USE_CLOUDCONTROL;
		huikan_skip_detect_fullstreaminfo = NO_USE_CLOUDCONTROL;
		huikan_buffering_first = NO_USE_CLOUDCONTROL;
		huikan_buffering_max_time = NO_USE_CLOUDCONTROL;
		
		use_hw_decode = 0;
		
		gp_play_state_upload = NO_USE_CLOUDCONTROL;
		gp_play_state_upload_size = NO_USE_CLOUDCONTROL;
		open_addgroup=1;
	}
	/**
	 * Prints each field as name=value in declaration order, for example bufferingFirst=-1000 while
	 * still at the default.
	 */
	@Override
	public String toString() {
		return "PlayerSettings{" +
				"skipDetectFull=" + skipDetectFull +
				", bufferingType=" + bufferingType +
				", bufferingFirst=" + bufferingFirst +
				", bufferingMaxTime=" + bufferingMaxTime +
				", use_sound_speed=" + use_sound_speed +
				", duration_sound_speed_1=" + duration_sound_speed_1 +
				", sound_speed_1=" + sound_speed_1 +
				", use_rtmp_delay_reconnection=" + use_rtmp_delay_reconnection +
				", duration_delay_reconnection=" + duration_delay_reconnection +
				", use_framedrop_first=" + use_framedrop_first +
				", max_buffering_delay=" + max_buffering_delay +
				", max_rtmp_reconnection_waittime=" + max_rtmp_reconnection_waittime +
				", huikan_skip_detect_fullstreaminfo=" + huikan_skip_detect_fullstreaminfo +
				", huikan_buffering_first=" + huikan_buffering_first +
				", huikan_buffering_max_time=" + huikan_buffering_max_time +
				", use_hw_decode=" + use_hw_decode +
				", gp_play_state_upload=" + gp_play_state_upload +
				", gp_play_state_upload_size=" + gp_play_state_upload_size +
				", use_qy265dec=" + use_qy265dec +
				'}';
	}
}
