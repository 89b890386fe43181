import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each test starts the applet the way AppletFrame does, on streams written into a temporary folder.
public class EggAppletTest
{
	/**
	 * Word k of a stream is XORed with KEYS[k%4] and rotated right by SHIFTS[k%4].
	 */
	private static final int[] KEYS={-306550694, -949268952, -1268327786, -1879144036}, SHIFTS={3, 15, 19, 25};
	private static final int WIDTH=320, VIEW_HEIGHT=192, LOGO=0xff00ff;
	
	@Rule public TemporaryFolder folder=new TemporaryFolder();
	private EggApplet applet;
	
	// Encodes a payload as BlockDecoder reads it: each word XORed with its key, then rotated right.
	static byte[] stream(byte[] payload, boolean extended) throws IOException
	{
		int[] keys=KEYS, newKeys={0x12345678, 0x0badf00d, 0x5eed1234, 0x7fff0001};
		// The length word holds the payload length plus 8 with the top bit set; the extended
		// header also carries the keys used from word 8, the first payload word.
		int[] header=extended ? new int[] {0, 1162299211, newKeys[0], newKeys[1], newKeys[2], newKeys[3], payload.length+8 ^ 0x80000000, 0}
			: new int[] {payload.length+8 ^ 0x80000000, 0};
		// The payload is zero-padded to whole words: 13 bytes become 16.
		ByteBuffer words=ByteBuffer.wrap(Arrays.copyOf(payload, (payload.length+3)/4*4));
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(bytes);
		
		for (int k=0;k < header.length+words.capacity()/4;k++)
		{
			// Only the key changes at word 8; the shift still follows k%4.
			if (k == 8 && extended) keys=newKeys;
			int w=k < header.length ? header[k] : words.getInt();
			out.writeInt(Integer.rotateRight(w ^ keys[k%4], SHIFTS[k%4]));
		}
		
		return bytes.toByteArray();
	}
	
	static byte[] png(BufferedImage image) throws IOException
	{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
	
	// The stream of a panorama all of one colour.
	static byte[] panorama(int rgb, boolean extended) throws IOException
	{
		return stream(png(flat(rgb, 8, 2)), extended);
	}
	
	static BufferedImage flat(int rgb, int width, int height)
	{
		BufferedImage image=new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x=0;x<width;x++) for (int y=0;y<height;y++) image.setRGB(x, y, rgb);
		return image;
	}
	
	// Shows the applet on the streams given as name, bytes pairs; null bytes leave the file to the test.
	private EggApplet show(Object... images) throws IOException
	{
		Properties p=new Properties();
		p.setProperty("width", ""+WIDTH);
		// 16 pixels more than the view, for the row of 16-pixel buttons.
		p.setProperty("height", ""+(VIEW_HEIGHT+16));
		
		for (String b : new String[] {"prev", "next", "toggle", "frame", "reset", "logo"}) {
			p.setProperty(b, b+".png");
			// Only the logo has the LOGO colour, so paintView can find it.
			ImageIO.write(flat(b.equals("logo") ? LOGO : 0x808080, 16, 16), "png", new File(folder.getRoot(), b+".png"));
		}
		
		for (int i=0;i<images.length;i+=2) {
			// Pair i/2 becomes parameter image(i/2), in the order given.
			p.setProperty("image"+i/2, (String)images[i]);
			if (images[i+1] != null) Files.write(new File(folder.getRoot(), (String)images[i]).toPath(), (byte[])images[i+1]);
		}
		
		File file=new File(folder.getRoot(), "applet.properties");
		try (OutputStream out=new FileOutputStream(file)) {
			p.store(out, null);
		}
		
		return applet=AppletFrame.show(file);
	}
	
	@After
	public void close()
	{
		// Stops the spinner and closes the window, so no test leaves threads running into the
		// next.
		applet.stop();
		((Frame)applet.getParent()).dispose();
	}
	
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		for (int i=0;!done.getAsBoolean();i++) {
			// 200 tries of 50 ms give ten seconds.
			assertTrue("timed out", i < 200);
			Thread.sleep(50);
		}
	}
	
	private void awaitLoaded() throws InterruptedException
	{
		await(() -> EggApplet.getLoadingLabel(applet) == null);
	}
	
	private Choice choice()
	{
		return (Choice)EggApplet.getChoiceComponent(applet).getComponent(0);
	}
	
	// The colour of the panorama that the view shows.
	private int shown()
	{
		// Every panorama here is one colour, so the first pixel tells which it is.
		return EggApplet.getRenderer(applet).pixels[0] & 0xffffff;
	}
	
	// Paints the view on the event thread, where its own repaints run too; returns the colour drawn
	// where the logo goes.
	private int paintView() throws Exception
	{
		// The result is read from the offscreen image, so this graphics only needs to exist.
		Graphics g=new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
		int[] logo=new int[1];
		EventQueue.invokeAndWait(() -> {
			EggApplet.getViewPanel(applet).paint(g);
			logo[0]=((BufferedImage)EggApplet.getOffscreenImage(applet)).getRGB(EggApplet.getLogoX(applet), EggApplet.getLogoY(applet));
		});
		return logo[0] & 0xffffff;
	}
	
	private String[] items()
	{
		String[] items=new String[choice().getItemCount()];
		for (int i=0;i<items.length;i++) items[i]=choice().getItem(i);
		return items;
	}
	
	@Test
	public void loadsPlainAndExtendedStreamsForEveryTail() throws Exception
	{
		// Bytes left for the decoder's tail: 13, 10, 7 and 4, one case for each of its branches.
		String[] names={"a.pan", "b c.pan", "d.pan", "e.pan"};
		int[] tails={13, 10, 7, 4};
		byte[][] payloads=new byte[4][];
		Object[] images=new Object[8];
		
		for (int i=0;i<4;i++) {
			boolean extended=i%2 == 1;
			// Zero bytes after the image file make the length.
			byte[] image=png(flat(0x102030*i, 8, 2));
			int size=image.length-(extended ? 0 : 8);
			// Plain sizes count 8 bytes less than extended ones. Padding by 0 to 15 bytes makes
			// the size end at the tail modulo 16: a size of 92 with a tail of 13 pads 1, giving
			// 93.
			payloads[i]=Arrays.copyOf(image, image.length+((tails[i]-size)%16+16)%16);
			images[2*i]=names[i];
			images[2*i+1]=stream(payloads[i], extended);
		}
		
		show(images);
		awaitLoaded();
		
		assertEquals(4, applet.chunks.size());
		for (int i=0;i<4;i++) assertArrayEquals(payloads[i], applet.chunks.get(i).getBytes());
		assertArrayEquals(names, items());
		// The loading label is gone from the row once loading ends.
		for (Component c : EggApplet.getNextButton(applet).getParent().getComponents()) assertFalse(c instanceof Label);
	}
	
	@Test
	public void streamWithInvalidLengthAddsNothing() throws Exception
	{
		// A four-byte payload gives a plain length under 16.
		show("bad.pan", Arrays.copyOf(stream(new byte[4], false), 64));
		awaitLoaded();
		RotatedImage blank=EggApplet.getRenderer(applet);
		
		assertEquals(0, applet.chunks.size());
		assertEquals(0, choice().getItemCount());
		
		// With nothing loaded, next and previous change nothing.
		EggApplet.getNextButton(applet).mouseDown(null, 0, 0);
		EggApplet.getPrevButton(applet).mouseDown(null, 0, 0);
		// The same renderer means nothing was applied.
		assertSame(blank, EggApplet.getRenderer(applet));
	}
	
	@Test
	public void streamsThatArriveSlowlyOrEndEarlyLoadWhatTheyHold() throws Exception
	{
		// A plain payload 2 more than a multiple of 8 long gives a stream whose first byte is under 32.
		byte[] image=png(flat(0x00ff00, 8, 2)), payload=Arrays.copyOf(image, image.length/8*8+10);
		byte[] slow=stream(payload, false);
		assertTrue(slow[0] >= 0 && slow[0] < 32);
		// The pipe gets that byte a moment before the rest.
		File pipe=new File(folder.getRoot(), "slow.pan");
		// mkfifo needs a Unix-like system.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		new Thread(() -> {
			// Opening a FIFO to write blocks until the loader opens it to read.
			try (OutputStream out=new FileOutputStream(pipe)) {
				out.write(slow, 0, 1);
				Thread.sleep(50);
				out.write(slow, 1, slow.length-1);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		
		// An empty stream, then one cut after 40 bytes, 24 of its payload's.
		show("slow.pan", null, "empty.pan", new byte[0], "cut.pan", Arrays.copyOf(slow, 40),
			"r.pan", panorama(0xff0000, false));
		awaitLoaded();
		
		// The empty stream adds no chunk.
		assertEquals(3, applet.chunks.size());
		assertArrayEquals(payload, applet.chunks.get(0).getBytes());
		// The cut chunk keeps the full length, with zeros after the 24 bytes received.
		assertArrayEquals(Arrays.copyOf(Arrays.copyOf(payload, 24), payload.length), applet.chunks.get(1).getBytes());
		assertEquals("r.pan", applet.chunks.get(2).getLabel());
	}
	
	@Test
	public void viewShowsTheHeadingsColumnAndClampsThePitch() throws Exception
	{
		// Four pixels a degree, each pixel's colour its column and row.
		BufferedImage picture=new BufferedImage(1440, 360, BufferedImage.TYPE_INT_RGB);
		// Rows under 360 fit in the low 9 bits: column 4, row 3 gives 2051.
		for (int x=0;x<1440;x++) for (int y=0;y<360;y++) picture.setRGB(x, y, x << 9 | y);
		show("grid.pan", stream(png(picture), false));
		awaitLoaded();
		int[] result=new int[WIDTH*VIEW_HEIGHT];
		int zoom=EggApplet.getZoom(applet);
		double pitch=Math.toRadians(10);
		
		// Headings right and left of north, the second wrapping round the picture's edge; on the
		// middle row, the centre, a point at a small angle right of it, and one at a wide angle.
		for (int heading : new int[] {45, -135}) {
			EggApplet.getRenderer(applet).render(result, heading, 10, zoom);
			for (int dx : new int[] {0, 8, 80}) {
				// With zoom 160, pitch 10 and dx 80, across is atan(80/157.6), about 26.9 degrees,
				// and down is asin(27.8/178.9), about 8.9.
				double across=Math.toDegrees(Math.atan(dx/(zoom*Math.cos(pitch))));
				double down=Math.toDegrees(Math.asin(zoom*Math.sin(pitch)/Math.hypot(zoom, dx)));
				int shown=result[VIEW_HEIGHT/2*WIDTH+WIDTH/2+dx] & 0xffffff;
				// Adding 360 wraps -135 to 225, which is column 900 at dx 0; the tolerance allows
				// one pixel of rounding.
				assertEquals((heading+across+360)%360*4, shown >> 9, 1);
				// Rows count from 26 degrees up, so at dx 0 the row is (26+10)*4, which is 144.
				assertEquals((26+down)*4, shown & 0x1ff, 1);
			}
		}
		
		// The view keeps its half height within the default bounds, 26 degrees up and 64 down.
		double edge=Math.toDegrees(Math.atan2(VIEW_HEIGHT/2, zoom));
		// edge is atan2(96, 160), about 31 degrees, so 80 clamps to about 33.0 and -80 to about
		// 5.0. The pitch is set on the event thread, where repaints read it too.
		EventQueue.invokeAndWait(() -> EggApplet.setPitch(applet, 80));
		paintView();
		assertEquals(64-edge, EggApplet.getPitch(applet), 1e-9);
		EventQueue.invokeAndWait(() -> EggApplet.setPitch(applet, -80));
		paintView();
		assertEquals(edge-26, EggApplet.getPitch(applet), 1e-9);
	}
	
	@Test
	public void dragSpinsTheViewAndReleaseStopsIt() throws Exception
	{
		show();
		ViewPanel view=EggApplet.getViewPanel(applet);
		
		view.mouseDrag(null, WIDTH/2-50, VIEW_HEIGHT/2);
		await(() -> EggApplet.getHeading(applet) > 2);
		view.mouseUp(null, 0, 0);
		// The 100 ms let a step already under way land; after that the heading must hold for 200
		// ms.
		Thread.sleep(100);
		double heading=EggApplet.getHeading(applet);
		Thread.sleep(200);
		assertEquals(heading, EggApplet.getHeading(applet), 0);
	}
	
	@Test
	public void nextAndPreviousStepBothWaysAndWrap() throws Exception
	{
		show("r.pan", panorama(0xff0000, false), "g.pan", panorama(0x00ff00, true),
			"b.pan", panorama(0x0000ff, false));
		awaitLoaded();
		assertEquals(0xff0000, shown());
		
		Component[] buttons={EggApplet.getNextButton(applet), EggApplet.getNextButton(applet), EggApplet.getNextButton(applet),
			EggApplet.getPrevButton(applet), EggApplet.getPrevButton(applet)};
		// Next from 2 wraps to 0, and previous from 0 wraps to 2.
		int[] selected={1, 2, 0, 2, 1};
		int[] colours={0x00ff00, 0x0000ff, 0xff0000, 0x0000ff, 0x00ff00};
		
		for (int i=0;i<buttons.length;i++) {
			buttons[i].mouseDown(null, 0, 0);
			assertEquals(selected[i], choice().getSelectedIndex());
			assertEquals(colours[i], shown());
		}
	}
	
	@Test
	public void choiceAppliesAPickButNotThePlaceholder() throws Exception
	{
		// The third stream is a pipe that nothing writes, so loading stops there.
		File pipe=new File(folder.getRoot(), "pipe.pan");
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		show("r.pan", panorama(0xff0000, false), "g.pan", panorama(0x00ff00, false),
			"pipe.pan", null);
		// Two names plus the loading placeholder.
		await(() -> choice().getItemCount() == 3);
		ImageChoice choice=(ImageChoice)choice();
		
		choice.select(1);
		choice.itemStateChanged(null);
		assertEquals(0x00ff00, shown());
		RotatedImage applied=EggApplet.getRenderer(applet);
		
		choice.select(2);
		choice.itemStateChanged(null);
		// The placeholder stays selected in the choice, but no panorama is applied.
		assertEquals(EggApplet.getLoadingText(applet), choice.getSelectedItem());
		assertSame(applied, EggApplet.getRenderer(applet));
		// The selection stayed on the second, so next wraps to the first.
		EggApplet.getNextButton(applet).mouseDown(null, 0, 0);
		assertEquals(0xff0000, shown());
	}
	
	@Test
	public void toggleShowsTheLogoUntilTheMouseMoves() throws Exception
	{
		show();
		
		EggApplet.getToggleButton(applet).mouseDown(null, 0, 0);
		assertTrue(EggApplet.isLogoShown(applet));
		assertEquals(LOGO, paintView());
		
		// Moving over another button clears the logo.
		EggApplet.getFrameButton(applet).mouseMove(null, 0, 0);
		assertFalse(EggApplet.isLogoShown(applet));
	}
	
	@Test
	public void frameAndResetLoadAgainAndShowTheCurrentOne() throws Exception
	{
		show("r.pan", panorama(0xff0000, false), "g.pan", panorama(0x00ff00, false));
		awaitLoaded();
		EggApplet.getNextButton(applet).mouseDown(null, 0, 0);
		
		for (Component button : new Component[] {EggApplet.getFrameButton(applet), EggApplet.getResetButton(applet)}) {
			RotatedImage before=EggApplet.getRenderer(applet);
			button.mouseDown(null, 0, 0);
			// The reload replaces the renderer when the selected chunk arrives again, and the
			// names are not listed twice.
			await(() -> EggApplet.getRenderer(applet) != before);
			assertEquals(2, applet.chunks.size());
			assertEquals(0x00ff00, shown());
			assertArrayEquals(new String[] {"r.pan", "g.pan"}, items());
		}
	}
}
