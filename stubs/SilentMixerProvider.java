/*
 * Provides one mixer whose clips copy their audio data and, instead of sounding, time that data's
 * length on a daemon thread. Meanwhile they send OPEN, START, STOP and CLOSE events to their
 * listeners.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * STAND-IN for the sound device these machines lack: a silent Java Sound mixer, registered in
 * META-INF/services. Its clips take their data and play it for its length in silence, looping as
 * asked, and tell their listeners when they start and stop, which is all MicroEmulator's player
 * needs. Without it, MicroEmulator's Manager.createPlayer fails for want of a Clip.
 */
public class SilentMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs", "a stand-in with no sound", "1.0") {
	};
	private static final SilentMixer MIXER = new SilentMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO) {
			throw new IllegalArgumentException("not this provider's mixer: " + info);
		}
		return MIXER;
	}

	/** Gives clips, and lists those that are open as its source lines. */
	static class SilentMixer implements Mixer {
		private final Line.Info clipInfo = new Line.Info(Clip.class);
		final Vector<Line> openClips = new Vector<Line>();

		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] { clipInfo }; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return getTargetLineInfo(); }
		public boolean isLineSupported(Line.Info info) { return info.getLineClass() == Clip.class; }
		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
		public Line[] getSourceLines() { return openClips.toArray(new Line[0]); }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
		public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		/**
		 * The mixer reports itself open at all times, and open and close do nothing, unlike a Java
		 * Sound mixer, which is open only between open and close.
		 */
		public void open() { }
		public void close() { }
		public boolean isOpen() { return true; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException("only clips: " + info);
			}
			return new SilentClip(this);
		}
	}

	/** A clip that plays its data's length in silence. */
	static class SilentClip implements Clip {
		private final SilentMixer mixer;
		private final Vector<LineListener> listeners = new Vector<LineListener>();
		private AudioFormat format;
		private byte[] data = new byte[0];
		private boolean open;
		private boolean running;
		// counts the plays, so that a play's end does not stop a later one
		private int plays;
		private long startMillis;
		private long startMicroseconds;

		SilentClip(SilentMixer mixer) {
			this.mixer = mixer;
		}

		public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = stream.read(buffer)) > 0;) {
				bytes.write(buffer, 0, read);
			}
			open(stream.getFormat(), bytes.toByteArray(), 0, bytes.size());
		}

		public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
			synchronized (this) {
				if (open) {
					throw new IllegalStateException("already open");
				}
				this.format = format;
				this.data = new byte[bufferSize];
				System.arraycopy(data, offset, this.data, 0, bufferSize);
				open = true;
				mixer.openClips.add(this);
			}
			send(LineEvent.Type.OPEN);
		}

		public void loop(int count) {
			long length = getMicrosecondLength();
			final int play;
			synchronized (this) {
				if (!open || running) {
					return;
				}
				running = true;
				play = ++plays;
				startMillis = System.currentTimeMillis();
			}
			send(LineEvent.Type.START);
			if (count != LOOP_CONTINUOUSLY) {
				final long millis = (length - startMicroseconds + length * count) / 1000;
				Thread player = new Thread(() -> {
					try {
						Thread.sleep(millis);
					} catch (InterruptedException e) {
					}
					end(play);
				}, "silent clip");
				player.setDaemon(true);
				player.start();
			}
		}

		private void end(int play) {
			synchronized (this) {
				if (!running || play != plays) {
					return;
				}
				startMicroseconds = getMicrosecondPosition();
				running = false;
			}
			send(LineEvent.Type.STOP);
		}

		public void start() { loop(0); }
		public void stop() { end(plays); }

		public void close() {
			stop();
			synchronized (this) {
				if (!open) {
					return;
				}
				open = false;
				mixer.openClips.remove(this);
			}
			send(LineEvent.Type.CLOSE);
		}

		private void send(LineEvent.Type type) {
			LineEvent event = new LineEvent(this, type, getLongFramePosition());
			for (LineListener listener : listeners.toArray(new LineListener[0])) {
				listener.update(event);
			}
		}

		public synchronized long getMicrosecondPosition() {
			long length = getMicrosecondLength();
			long position = startMicroseconds + (running ? (System.currentTimeMillis() - startMillis) * 1000 : 0);
			return length == 0 ? 0 : position % length;
		}

		public synchronized void setMicrosecondPosition(long microseconds) {
			startMicroseconds = Math.max(0, Math.min(microseconds, getMicrosecondLength()));
			startMillis = System.currentTimeMillis();
		}

		public long getMicrosecondLength() {
			return format == null ? 0 : (long) (getFrameLength() * 1000000L / format.getFrameRate());
		}

		public int getFrameLength() { return format == null ? 0 : data.length / format.getFrameSize(); }
		public long getLongFramePosition() { return format == null ? 0 : (long) (getMicrosecondPosition() * format.getFrameRate() / 1000000L); }
		public int getFramePosition() { return (int) getLongFramePosition(); }
		public void setFramePosition(int frames) { setMicrosecondPosition((long) (frames * 1000000L / format.getFrameRate())); }
		/**
		 * Loop points are ignored, so every loop spans the whole data, whereas a Java Sound Clip
		 * loops only between the given frames.
		 */
		public void setLoopPoints(int start, int end) { }
		public void addLineListener(LineListener listener) { listeners.add(listener); }
		public void removeLineListener(LineListener listener) { listeners.remove(listener); }
		public void flush() { }
		/**
		 * drain returns at once here, while a Java Sound line blocks until its queued data has
		 * been played.
		 */
		public void drain() { }
		public synchronized boolean isRunning() { return running; }
		public synchronized boolean isActive() { return running; }
		public synchronized boolean isOpen() { return open; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return data.length; }
		public int available() { return 0; }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return mixer.clipInfo; }
		public void open() throws LineUnavailableException { open(format, data, 0, data.length); }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
	}
}
