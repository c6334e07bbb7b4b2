package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class SmokeTest
{
	@Test
	public void logosThenSoundQuestion()
	{
		GameCanvas c = Emulator.newGame();
		Graphics g = Emulator.screen().getGraphics();
		for (int i = 0; i < 45; i++)
		{
			Emulator.frame(c, g);
		}
		assertEquals(1, Emulator.state(c));
	}
}
