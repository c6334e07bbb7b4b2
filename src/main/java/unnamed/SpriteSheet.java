/*
 * Reads a sprite sheet resource through DataInputStream: loads each listed image, builds the parts
 * that refer to those images by index, then reads the actions as lists of part indexes for
 * SpriteAnimator.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 从 .bin 读出的精灵表。格式：图像数(byte)，各图像路径(UTF)；
 * 块数(byte)，每块 图像序号(byte) 源 x、y、宽、高 偏移 x、y(short)；
 * 动作数(byte)，每个动作 帧数(byte) 各帧的块序号(byte)。
 */
public final class SpriteSheet
{
	public SpritePart[] parts;

	public int[][] actions;

	public SpriteSheet(String binFile)
	{
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(binFile));
		try
		{
			// Each count is a single byte read with readByte.
			Image[] images = new Image[in.readByte()];
			for (int i = 0; i < images.length; i++)
				images[i] = GraphicsUtil.loadImage(in.readUTF());
			parts = new SpritePart[in.readByte()];
			for (int i = 0; i < parts.length; i++)
				parts[i] = new SpritePart(images[in.readByte()], in.readShort(), in.readShort(),
						in.readShort(), in.readShort(), in.readShort(), in.readShort());
			actions = new int[in.readByte()][];
			for (int i = 0; i < actions.length; i++)
			{
				actions[i] = new int[in.readByte()];
				for (int j = 0; j < actions[i].length; j++)
					actions[i][j] = in.readByte();
			}
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
