/*
 * Runs CreateThumbnail as a separate headless JVM on blank JPEGs written to a temporary directory.
 * It checks the thumbnail size for a landscape and a portrait image, and the exit codes and error
 * text for bad arguments.
 */
package com.ibm.piri.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateThumbnailTest {

	private static final String THUMB = "com.ibm.piri.tool.CreateThumbnail";
	/**
	 * Headless AWT lets the child scale images without a display.
	 */
	private static final List<String> HEADLESS = List.of("-Djava.awt.headless=true");

	@TempDir
	File dir;

	private String jpeg(int w, int h) throws Exception {
		File f = new File(dir, w + "x" + h + ".jpg");
		// A new TYPE_INT_RGB image is all black, which is enough because only the dimensions are
		// checked.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpeg", f);
		return f.getPath();
	}

	/** The longer side sets the scale, so the thumbnail fits the box whichever way the image lies. */
	@Test
	void makesThumbnailThatFitsTheBox() throws Exception {
		File out = new File(dir, "out.jpg");
		ChildJvm run = ChildJvm.run(null, "", HEADLESS, THUMB, "-v", "-i", jpeg(1600, 1200), "-o", out.getPath(), "-d", "200");
		assertEquals(0, run.exitCode, run.err);
		assertEquals("CreateThumbnail: Thumbnail has been created as '" + out.getPath() + "'..", run.out.trim());
		BufferedImage thumb = ImageIO.read(out);
		assertEquals(200, thumb.getWidth());
		// For 1600x1200 in a 200 box, the width is longer, so the scale is 200/1600 = 0.125,
		// giving 200x150.
		assertEquals(150, thumb.getHeight());

		run = ChildJvm.run(null, "", HEADLESS, THUMB, "-i", jpeg(300, 600), "-o", out.getPath(), "-d", "100");
		assertEquals(0, run.exitCode, run.err);
		thumb = ImageIO.read(out);
		// For 300x600 in a 100 box, the height is longer, so the scale is 100/600, giving 50x100.
		assertEquals(50, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
	}

	/** A missing option exits 1 with usage; a non-number -d exits 3 before anything is written. */
	@Test
	void badArgumentsExit1Or3() throws Exception {
		File out = new File(dir, "none.jpg");
		// -d given last, with no value after it, counts as a missing option.
		ChildJvm usage = ChildJvm.run(null, "", HEADLESS, THUMB, "-i", jpeg(16, 16), "-o", out.getPath(), "-d");
		assertEquals(1, usage.exitCode);
		assertTrue(usage.err.startsWith("Usage: java com.ibm.piri.tool.CreateThumbnail"), usage.err);
		ChildJvm nan = ChildJvm.run(null, "", HEADLESS, THUMB, "-i", jpeg(16, 16), "-o", out.getPath(), "-d", "big");
		assertEquals(3, nan.exitCode);
		assertTrue(nan.err.contains("java.lang.NumberFormatException"), nan.err);
		// The exit with 3 comes before any output file is created.
		assertFalse(out.exists());
	}
}
