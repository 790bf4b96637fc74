import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Game screen that draws text, images and pooled sprites, plays looping MIDI music, and saves or
 * loads one fixed-size record in the "Love" record store.
 */
class GameCanvas extends Canvas implements Runnable {
	private Graphics graphics = null;

	private static Image[] images = null;

	public static final byte KEY_D = 68;

	public static final byte KEY_NUM0 = 48;

	public static final byte KEY_2 = 50;

	public static final byte GAME_ACTION_DOWN = -2;

	boolean flagT;

	byte buff;

	int width;

	int height;

	int volume = 2;

	int frameCounter;

	int introTimer;

	SFlove_midlet midlet = null;

	boolean loopMusic;

	int phase;

	boolean paused2;

	/**
	 * Sine in 10-degree steps scaled by 1000, so 36 entries make one full turn; index 9 is 90
	 * degrees, which is 1000.
	 */
	static final int[] sinTable = { 0, 173, 342, 500, 642, 766, 866, 939, 985,
			1000, 985, 939, 866, 766, 642, 500, 342, 173, 0, -173, -342, -500,
			-642, -766, -866, -939, -985, -1000, -985, -939, -866, -766, -642,
			-500, -342, -173 };

	boolean animating;

	int actionPending;

	byte[][] board = new byte[8][6];

	int screenState;

	int state;

	int counter;

	int[] vars = new int[80];

	byte actionCode;

	int frame;

	int animTick;

	int cooldown;

	boolean paused;

	int loopIndex;

	int innerIndex;

	int[] cachedRows = null;

	int[] ammo2 = null;

	int[] colIndex = null;

	int[] bulletY = null;

	boolean[] flags2 = new boolean[10];

	byte[] flags = null;

	int gold;

	int baseX;

	int budget;

	int baseY;

	int energy;

	int ammo;

	int cap;

	byte musicOn;

	byte techLevel;

	int bestTime;

	int elapsedB;

	int attack;

	int deathCount;

	byte difficulty;

	byte cursorPos;

	int collectedAmount;

	int bonusPoints;

	int colorRed;

	int colorGreen;

	int bonus;

	byte cycleCounter;

	byte exploreRoundsLeft;

	byte difficulty2;

	byte developRoundsLeft;

	byte developedAreaIndex;

	byte marker;

	int baseValue;

	byte difficultyFlag;

	byte drawMode;

	byte[] cellTypes = null;

	int[] baseValues = null;

	int[] inventory = null;

	int[] itemPrices = null;

	int[] itemWeights = null;

	static boolean[] spriteActive = null;

	static int[] spriteImage = null;

	static int[][] frameSeq = null;

	static byte[] frameIdx = null;

	static byte[] frameLen = null;

	static int[][] frameDelays = null;

	static int[] delayLeft = null;

	static int[] dirLookup = null;

	static int[] bonusTable = null;

	static int[] scores = null;

	static int[] lives = null;

	static byte[] loopsLeft = null;

	private int cursor;

	RecordStore recordStore = null;

	private Player musicPlayer = null;

	private VolumeControl volumeControl = null;

	// Draws "rows" lines of a '|'-separated text, starting at line number "line" (1-based).
	public void drawTextLines(String s, int x, int y, int anchor, int red,
			int green, int blue, int lineHeight, int outline, int line,
			int rows) {
		int lineCount = 0;
		int offset = 0;
		String str = new String();

		if (s == null) {
			return;
		}

		// Every line, the last one too, must end with '|'. Characters after the final separator
		// would index past lineLengths.
		for (loopIndex = 0; loopIndex < s.length(); loopIndex++) {
			if (s.charAt(loopIndex) == 124) {
				lineCount++;
			}
		}
		int lineLengths[] = new int[lineCount];
		for (loopIndex = 0; loopIndex < lineCount; loopIndex++) {
			lineLengths[loopIndex] = 0;
		}
		lineCount = 0;
		for (loopIndex = 0; loopIndex < s.length(); loopIndex++) {
			lineLengths[lineCount]++;
			if (s.charAt(loopIndex) == 124) {
				lineCount++;
			}
		}
		for (loopIndex = 0; loopIndex < line - 1; loopIndex++) {
			offset += lineLengths[loopIndex];
		}
		loopIndex = line - 1;
		// Only the first requested line is range-checked. The caller must keep line - 1 + rows <=
		// number of lines.
		if (loopIndex >= lineCount) {
			return;
		}
		for (innerIndex = 0; innerIndex < rows; innerIndex++) {
			// The -1 drops the separator: substring(3,4) gives "C".
			str = s.substring(offset, offset + lineLengths[loopIndex + innerIndex] - 1);
			offset += lineLengths[loopIndex + innerIndex];
			// outline 1 draws a black copy offset one pixel in each of four directions; outline 2
			// draws a single shadow down and right.
			if (outline == 1) {
				graphics.setColor(0x00000000);
				graphics.drawString(str, x - 1, y + innerIndex * lineHeight, anchor);
				graphics.drawString(str, x + 1, y + innerIndex * lineHeight, anchor);
				graphics.drawString(str, x, y + innerIndex * lineHeight - 1, anchor);
				graphics.drawString(str, x, y + innerIndex * lineHeight + 1, anchor);
			} else if (outline == 2) {
				graphics.setColor(0x00000000);
				graphics.drawString(str, x + 1, y + innerIndex * lineHeight + 1, anchor);
			}
			graphics.setColor(red, green, blue);
			graphics.drawString(str, x, y + innerIndex * lineHeight, anchor);
		}
	}

	public void drawImageReveal(int wave, int img, int x, int y) {
		if (wave <= 0) {
			graphics.drawImage(images[img], x, y, 20);
		} else {
			// Rows go in from the bottom, one per loop. Once wave exceeds the height, every row is
			// placed; otherwise only the lowest wave rows are. wave is positive here, so the
			// division is defined.
			if (wave > images[img].getHeight()) {
				for (loopIndex = 0; loopIndex < images[img].getHeight(); loopIndex++) {
					drawImagePart(images[img], x, y + images[img].getHeight()
							- loopIndex
							* (y + images[img].getHeight()) / wave, 0,
							images[img].getHeight() - loopIndex - 1, images[img]
									.getWidth(), 1);
				}
			} else {
				for (loopIndex = 0; loopIndex < wave; loopIndex++) {
					drawImagePart(images[img], x, y + images[img].getHeight()
							- loopIndex * (y + images[img].getHeight()) / wave,
							0, images[img].getHeight() - loopIndex - 1,
							images[img].getWidth(), 1);
				}
			}
		}
	}

	public void drawWaveImage(int wave, int img, int x, int y, int height) {
		// 0 and 1000 draw the image unshifted. Any other value divides the sine offset, e.g. wave
		// 100 shifts rows by up to 10 pixels.
		if (wave == 0 || wave == 1000) {
			graphics.drawImage(images[img], x, y, 20);
		} else {
			// shift every pixel row sideways along the sine table
			for (loopIndex = 0; loopIndex < height; loopIndex++) {
				// Adding loopIndex puts each row 10 degrees further along the wave, and
				// frameCounter moves the wave from frame to frame.
				drawImagePart(images[img], x - sinTable[(frameCounter + loopIndex)
						% (sinTable.length)]
						/ wave, y + loopIndex, 0, loopIndex, images[img]
						.getWidth(), 1);
			}
		}
	}

	public void drawImagePart(Image image, int x, int y, int srcX, int srcY,
			int w, int h) {
		// Clips to one w-by-h strip and draws the whole image shifted, so only (srcX,srcY) of the
		// source lands at (x,y). The clip is then reset to the full screen.
		graphics.setClip(x, y, w, h);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
		graphics.setClip(0, 0, width, height);
	}

	public void updateSprites() {
		int oldX = 0, oldY = 0;
		int newX = 0, newY = 0;
		int img, to = 0, dirX = 0, dirY = 0;
		int currentFrame, startFrame, frameCount, w, h;
		int count;

		// Sprites need both sheets 4 and 5. With neither loaded this returns and leaves the flags
		// as they are; with only one loaded, all sprites are switched off.
		if (images[4] == null && images[5] == null) {
			return;
		}
		if (images[4] != null && images[5] != null) {
			for (count = 0; count < spriteActive.length; count++) {
				if (!spriteActive[count]) {
					continue;
				}
				currentFrame = frameIdx[count];
				oldX = scores[count];
				oldY = lives[count];
				w = dirLookup[count];
				h = bonusTable[count];
				dirX = 0;
				dirY = 0;
				img = spriteImage[count];
				startFrame = 0;
				frameCount = frameLen[count];
				to = frameSeq[count][currentFrame];
				// Frames sit side by side in the sheet, so frame number 'to' starts at x = to * w.
				// The frame is drawn before the animation advances.
				drawImagePart(images[img], oldX, oldY, to * w, 0, w, h);
				// dirX and dirY are always 0 here, so sprites never move.
				newX = oldX + dirX;
				newY = oldY + dirY;
				if (--delayLeft[count] == 0) {
					if (++currentFrame == frameCount) {
						// loopsLeft 0 repeats forever. 1 frees the slot after one pass, and the
						// last frame is not drawn again.
						if (loopsLeft[count] != 0) {
							loopsLeft[count]--;
							if (loopsLeft[count] == 0) {
								spriteActive[count] = false;
								continue;
							}
						}
						currentFrame = startFrame;
					}
					delayLeft[count] = frameDelays[count][currentFrame];
				}
				scores[count] = newX;
				lives[count] = newY;
				frameIdx[count] = (byte) currentFrame;
			}
		} else {
			for (count = 0; count < spriteActive.length; count++) {
				spriteActive[count] = false;
			}
			return;
		}
	}

	public void spawnSprite(int type, int x, int y) {
		int idx = 0;
		// Takes the first free slot. With all slots busy, the spawn is dropped silently.
		for (idx = 0; idx < spriteActive.length; idx++) {
			if (!spriteActive[idx]) {
				break;
			}
		}
		if (idx >= spriteActive.length) {
			return;
		}
		spriteActive[idx] = true;
		scores[idx] = x;
		lives[idx] = y;

		switch (type) {
		// Type 0 plays four 8x8 frames from sheet 5, one tick each, once. Type 1 does the same
		// with 20x20 frames from sheet 4.
		case 0: {
			spriteImage[idx] = 5;
			frameLen[idx] = 4;
			loopsLeft[idx] = 1;
			dirLookup[idx] = 8;
			bonusTable[idx] = 8;
			for (innerIndex = 0; innerIndex < frameLen[idx]; innerIndex++) {
				frameSeq[idx][innerIndex] = innerIndex;
				frameDelays[idx][innerIndex] = 1;
			}
			break;
		}
		case 1: {
			spriteImage[idx] = 4;
			frameLen[idx] = 4;
			loopsLeft[idx] = 1;
			dirLookup[idx] = 20;
			bonusTable[idx] = 20;
			for (innerIndex = 0; innerIndex < frameLen[idx]; innerIndex++) {
				frameSeq[idx][innerIndex] = innerIndex;
				frameDelays[idx][innerIndex] = 1;
			}
			break;
		}
		}
		frameIdx[idx] = 0;
		delayLeft[idx] = frameDelays[idx][0];
	}

	public void clearSprites() {
		// Assumes the pool has exactly 20 slots.
		for (loopIndex = 0; loopIndex < 20; loopIndex++) {
			spriteActive[loopIndex] = false;
		}
	}

	boolean hasSaveRecord() {
		try {
			// Opening with create set makes an empty store if none exists, so this reports false
			// rather than failing. The store is left open.
			recordStore = RecordStore.openRecordStore("Love", true);
			if (recordStore.getNumRecords() != 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	// Writes the game state as a fixed 600-byte record.
	void saveGame() {
		// Layout must match loadGame byte for byte. The fixed fields take 91 bytes, so 91 +
		// flags.length + 8 * inventory.length + 5 * cellTypes.length must stay <= 600. Past that
		// an index error is swallowed and nothing is saved.
		int nSv = 0;
		byte[] data = new byte[600];
		byte[] IntVal = new byte[4];

		try {
			recordStore = RecordStore.openRecordStore("Love", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(baos);
			for (loopIndex = 0; loopIndex < flags2.length; loopIndex++) {
				// Stored inverted: true is written as 0 and false as 1. loadGame reverses this.
				if (flags2[loopIndex]) {
					data[nSv++] = 0;
				} else {
					data[nSv++] = 1;
				}
			}
			for (loopIndex = 0; loopIndex < flags.length; loopIndex++) {

				data[nSv++] = flags[loopIndex];
			}
			IntVal = intToBytes(gold);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(baseX);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(budget);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(baseY);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(energy);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(ammo);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(cap);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			data[nSv++] = musicOn;
			data[nSv++] = techLevel;

			IntVal = intToBytes(bestTime);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}

			IntVal = intToBytes(elapsedB);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}

			IntVal = intToBytes(attack);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(deathCount);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			data[nSv++] = difficulty;
			data[nSv++] = cursorPos;
			IntVal = intToBytes(collectedAmount);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(bonusPoints);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(colorRed);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(colorGreen);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			IntVal = intToBytes(bonus);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			data[nSv++] = cycleCounter;
			data[nSv++] = exploreRoundsLeft;
			data[nSv++] = difficulty2;
			data[nSv++] = developRoundsLeft;
			data[nSv++] = developedAreaIndex;
			data[nSv++] = buff;
			data[nSv++] = marker;
			IntVal = intToBytes(baseValue);
			for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
				data[nSv++] = IntVal[loopIndex];
			}
			data[nSv++] = difficultyFlag;
			data[nSv++] = drawMode;
			for (innerIndex = 0; innerIndex < inventory.length; innerIndex++) {
				IntVal = intToBytes(inventory[innerIndex]);
				for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
					data[nSv++] = IntVal[loopIndex];
				}
				IntVal = intToBytes(itemPrices[innerIndex]);
				for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
					data[nSv++] = IntVal[loopIndex];
				}
			}
			for (innerIndex = 0; innerIndex < cellTypes.length; innerIndex++) {

				data[nSv++] = cellTypes[innerIndex];


				IntVal = intToBytes(baseValues[innerIndex]);
				for (loopIndex = 0; loopIndex < IntVal.length; loopIndex++) {
					data[nSv++] = IntVal[loopIndex];
				}
			}
			// A fresh store gets a 4-byte placeholder first, so that record ID 1 exists for
			// setRecord below. In MIDP the first record added gets ID 1.
			if (recordStore.getNumRecords() == 0) {
				createEmptyRecord();
			}
			// The whole 600-byte buffer is written. Bytes past the last field stay zero.
			for (loopIndex = 0; loopIndex < data.length; loopIndex++) {
				outputStream.writeByte(data[loopIndex]);
			}
			byte[] rec = baos.toByteArray();
			recordStore.setRecord(1, rec, 0, rec.length);
			recordStore.closeRecordStore();
			recordStore = null;
			baos.close();
			baos = null;
			outputStream.close();
			outputStream = null;
		} catch (Exception e) {
		}
	}

	public void createEmptyRecord() {
		ByteArrayOutputStream baos = null;
		byte[] rec = null;
		DataOutputStream outputStream = null;
		try {
			baos = new ByteArrayOutputStream();
			outputStream = new DataOutputStream(baos);
			outputStream.writeInt(0);
			rec = baos.toByteArray();
			outputStream.close();
			recordStore.addRecord(rec, 0, rec.length);

		} catch (Exception e) {
			e.getMessage();
		}
	}

	boolean loadGame() {
		// local counters; the shared loop fields stay untouched here
		int loopIndex;
		int innerIndex;
		int nSv = 0;
		byte[] data = new byte[600];
		byte[] IntVal = new byte[4];
		try {
			recordStore = RecordStore.openRecordStore("Love", true);
			byte[] recData = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(recData);
			DataInputStream inputStream = new DataInputStream(bais);
			// Exactly 600 bytes are read. A shorter record, such as the 4-byte placeholder, throws
			// here and the load reports false.
			for (loopIndex = 0; loopIndex < data.length; loopIndex++) {
				data[loopIndex] = inputStream.readByte();
			}
			inputStream.close();
			inputStream = null;
			bais.close();
			bais = null;
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception e) {
			return false;
		}
		// Parsing happens after the try, so it relies on the array lengths matching those used
		// when the record was saved.
		for (loopIndex = 0; loopIndex < flags2.length; loopIndex++) {
			if (data[nSv++] == 0) {
				flags2[loopIndex] = true;
			} else {
				flags2[loopIndex] = false;
			}
		}
		for (loopIndex = 0; loopIndex < flags.length; loopIndex++) {
			flags[loopIndex] = data[nSv++];
		}
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		gold = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		baseX = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		budget = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		baseY = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		energy = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		ammo = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		cap = bytesToInt(IntVal);
		musicOn = data[nSv++];
		techLevel = data[nSv++];

		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		bestTime = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		elapsedB = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		attack = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		deathCount = bytesToInt(IntVal);
		difficulty = data[nSv++];
		cursorPos = data[nSv++];
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		collectedAmount = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		bonusPoints = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		colorRed = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		colorGreen = bytesToInt(IntVal);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		bonus = bytesToInt(IntVal);
		cycleCounter = data[nSv++];
		exploreRoundsLeft = data[nSv++];
		difficulty2 = data[nSv++];
		developRoundsLeft = data[nSv++];
		developedAreaIndex = data[nSv++];
		buff = data[nSv++];
		marker = data[nSv++];
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			IntVal[loopIndex] = data[nSv++];
		}
		baseValue = bytesToInt(IntVal);
		difficultyFlag = data[nSv++];
		drawMode = data[nSv++];
		for (innerIndex = 0; innerIndex < inventory.length; innerIndex++) {
			for (loopIndex = 0; loopIndex < 4; loopIndex++) {
				IntVal[loopIndex] = data[nSv++];
			}
			inventory[innerIndex] = bytesToInt(IntVal);
			for (loopIndex = 0; loopIndex < 4; loopIndex++) {
				IntVal[loopIndex] = data[nSv++];
			}
			itemPrices[innerIndex] = bytesToInt(IntVal);
		}
		for (innerIndex = 0; innerIndex < cellTypes.length; innerIndex++) {

			cellTypes[innerIndex] = data[nSv++];
			for (loopIndex = 0; loopIndex < 4; loopIndex++) {
				IntVal[loopIndex] = data[nSv++];
			}

			baseValues[innerIndex] = bytesToInt(IntVal);
		}
		return true;
	}

	private void playMusic(int resID, boolean loop) {
		InputStream is = null;
		try {

			if (is != null) {
				is.close();
				is = null;
			}
			// The current track always stops, even for IDs that are then skipped.
			stopMusic();

			// These resource IDs never start music.
			if (resID == 3 || resID == 5 || resID == 6 || resID == 8) {
				return;
			}
			if (volume <= 0) {
				return;
			}
			if (volume > 0) {
				is = this.getClass().getResourceAsStream(
						"/snd/" + resID + ".mid");
				musicPlayer = Manager.createPlayer(is, "audio/midi");
				musicPlayer.realize();
				musicPlayer.prefetch();
				volumeControl = (VolumeControl) ((Controllable) musicPlayer)
						.getControl("VolumeControl");
				// Level is volume times 20, so volume 5 gives 100, the top of the VolumeControl
				// range, and the default 2 gives 40.
				volumeControl.setLevel(volume * 20);
				// A loop count of -1 repeats without end.
				musicPlayer.setLoopCount(loop ? -1 : 1);
				musicPlayer.start();
				// paused2 marks music as playing. loopMusic is kept so updateTick can restart the
				// track.
				paused2 = true;
				loopMusic = loop;
			}
		} catch (Exception e) {
		}
	}

	private void stopMusic() {
		// Cleared first so the flag reads "not playing" even if stopping throws.
		paused2 = false;
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (Exception ex) {
		}
	}

	synchronized private void vibrateDevice() {

		// Vibrates for 300 ms, and only while paused is true.
		if (!paused) {
			return;
		}

		midlet.display.vibrate(300);
	}

	public void resetGame() {
		images[0] = loadImage("n3");
		screenState = 11;
		counter = 0;
		vars[0] = 0;
		// Starting at -20 delays the first line advance to 46 ticks instead of 26.
		vars[1] = -20;
		vars[3] = 0;
		vars[4] = 0;

		actionPending = 0;
		cooldown = 0;
		setupLayout(5, 2);
	}

	public void updateTick() {
		// Restarts the drawMode track whenever looping music has stopped.
		if (!paused2 && loopMusic) {
			playMusic(drawMode, true);
		}

		// vars[3] == 1 freezes the sequence.
		if (vars[3] == 1) {
			return;
		}

		vars[1]++;

		// Every 26 ticks vars[0] advances by one. At cursor - 4 it starts a 78-tick countdown in
		// vars[4].
		if (vars[1] == 13 * 2) {
			if (vars[4] == 0) {
				vars[0]++;
				if (vars[0] == cursor - 4) {
					vars[4] = 78;
				}
				vars[1] = 0;
			}
		}
		if (vars[4] > 0) {
			// The post-decrement compares the old value, so this fires on the 76th tick counting
			// the tick that set 78.
			if (vars[4]-- == 3) {
				// After the first pass, or when state is nonzero, everything resets and the game
				// starts. Otherwise the sequence replays once with counter 1 and a 30-tick delay.
				if (state != 0 || counter != 0) {
					stopMusic();
					vars[0] = 0;
					vars[1] = 0;
					vars[3] = 0;
					vars[4] = 0;
					clearTextLines();
					resetState();
					initResources();
					initState();
				} else {

					if (state == 0 && counter == 0) {
						counter = 1;
						clearTextLines();
						vars[0] = 0;
						vars[4] = 0;
						vars[1] = -30;
					}
				}
			}
		}
	}

	public void resetState() {
		animating = false;
		// initState runs with frame 9 and paused true, and frame is set back to 0 afterward.
		frame = 9;
		flagT = true;
		paused = true;
		initState();
		frameCounter = 0;
		introTimer = 0;

		cooldown = 0;
		animTick = 0;
		frame = 0;
		screenState = 0;
		phase = 0;
	}

}
