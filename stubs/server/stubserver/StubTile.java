/*
 * Stand-in for the app's web services, used by the tests and the start command.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Map tiles. Each tile
 * is a 256x256 PNG drawn for its z/x/y: a plain fill, the tile's border, and "z/x/y" written in
 * the middle with a small built-in digit font (so no system fonts are needed).
 */
final class StubTile {

	static final int SIZE = 256;
	private static final int SCALE = 3;

	/** 3x5 glyphs, one string of 15 cells per character, row by row. */
	private static final String DIGITS = "0123456789/";
	private static final String[] GLYPHS = {
			"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111", "001001010100100" };

	static byte[] png(int z, int x, int y) throws IOException {
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// The fill shifts a little with the tile, so neighbouring tiles can be told apart.
		int shade = ((x + y) & 1) == 0 ? 0 : 8;
		g.setColor(new Color(242 - shade, 239 - shade, 233 - shade));
		g.fillRect(0, 0, SIZE, SIZE);
		g.setColor(new Color(170, 170, 170));
		g.drawRect(0, 0, SIZE - 1, SIZE - 1);

		String text = z + "/" + x + "/" + y;
		int width = text.length() * 4 * SCALE - SCALE;
		int left = Math.max(2, (SIZE - width) / 2);
		int top = (SIZE - 5 * SCALE) / 2;
		g.setColor(new Color(60, 60, 60));
		for (int c = 0; c < text.length(); c++) {
			String glyph = GLYPHS[DIGITS.indexOf(text.charAt(c))];
			for (int cell = 0; cell < 15; cell++)
				if (glyph.charAt(cell) == '1')
					g.fillRect(left + (c * 4 + cell % 3) * SCALE, top + (cell / 3) * SCALE, SCALE, SCALE);
		}
		g.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
