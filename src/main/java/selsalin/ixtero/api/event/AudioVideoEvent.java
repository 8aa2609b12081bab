/*
 * Wraps an AudioVideo call description as an event object. The setter can replace it after
 * construction.
 */
package selsalin.ixtero.api.event;

import selsalin.ixtero.api.model.AudioVideo;

/**
 * 音视频
 */
public class AudioVideoEvent {

	public AudioVideoEvent(AudioVideo audioVideo) {
		this.audioVideo = audioVideo;
	}

	private AudioVideo audioVideo;

	public AudioVideo getAudioVideo() {
		return audioVideo;
	}

	public void setAudioVideo(AudioVideo audioVideo) {
		this.audioVideo = audioVideo;
	}

}
