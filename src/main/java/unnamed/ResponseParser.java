/*
 * Turns server replies, given as arrays of tag tables, into layout on the main page screen, stored
 * settings and cached data entries, and builds outgoing page requests. parseTags dispatches each
 * tag by the index of its type in Widget.tagNames; layout tags share the screen's indent,
 * totalHeight and lineHeight cursor and wrap to a new row past width minus 5. Result tags become a
 * ServerResult that is acted on by id and then passed to handleResult, which rebuilds the
 * recent-entry cache. Outgoing requests go through one NetConnection, carrying the stored _uid,
 * _sid and _a8 values for numbered pages.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResponseParser
{
	private MboxClient context;

	public int progress;

	public int progressTicks;

	int requestState;

	/**
	 * Set true by showAnswer and showFailure once a reply or a failure message has been put on
	 * screen.
	 */
	public boolean answered;

	int waitFrames;

	/**
	 * Rank, friend and recent entries appended by data tags in arrival order; this class never
	 * removes them.
	 */
	Vector dataEntries;

	/**
	 * At most 50 RecentEntry objects with distinct uid values, rebuilt by handleResult for result
	 * id 9.
	 */
	Vector recentItems;

	NetConnection requestSender;

	GameCanvas2 engine;

	public ResponseParser(MboxClient commander)
	{
		context = commander;

		// initialize the listeners and caches
		dataEntries = new Vector();
		recentItems = new Vector();

		// create the instance of NetConnection
		requestSender = new NetConnection(commander, this);
	}

	/**
	 * Tags are handled in array order because layout tags share the screen cursor; a url tag
	 * returns at once, so later tags in the same array are skipped, and types matching no name, or
	 * index 6, hit no case.
	 */
	public final void parseTags(Hashtable[] tagArray)
	{
		for (int i = 0; i < tagArray.length; ++i)
		{
			Hashtable tagData = tagArray[i];
			int tagIndex = -1;
			String tagType = getString(tagData, "type");

			for (int j = 0; j < Widget.tagNames.length; ++j)
			{

				if (Widget.tagNames[j].equals(tagType))
				{
					tagIndex = j;
					break;
				}
			}

			switch (tagIndex)
			{
				case 0: // label
					PageScreen pageScreen = context.getMainScreen();

					pageScreen.addStyledText(tagData);

					break;

				case 1: // input
					context.getMainScreen().addInputField(tagData);

					break;

				// The lv attribute picks the form: 0 lays out inline link text, 1 and 2 bind a
				// soft key instead of adding a row item, and any other level adds nothing.
				case 2: // link
				{
					PageScreen screen = context.getMainScreen();

					// retrieve data
					String href = getString(tagData, "href");
					String name = getString(tagData, "name");
					String labelText = getString(tagData, "value");

					// check the link type
					switch (getInt(tagData, "lv", 0))
					{
						case 0: // normal
							// items.size() is read before addItem below, so it equals the index
							// this link will occupy in the screen's link list.
							TextLine line = new TextLine(screen.rowCount, screen.items.size(), screen.entryList.size());
							int textWidth = BaseScreen.smallFont.stringWidth(labelText);

							// set item properties
							line.text = labelText;

							// Wraps before placing when the text would pass width - 5: with width
							// 176, indent 150 and text 30 wide, 180 > 171 so newLine runs before
							// the bounds are set.
							if (screen.indent + textWidth > context.width - 5)
							{
								screen.newLine();
							}

							line.setBounds(screen.indent, screen.totalHeight, textWidth, BaseScreen.smallFont.getHeight());

							screen.indent += textWidth;

							if (line.height > screen.lineHeight)
							{
								screen.lineHeight = line.height;
							}

							screen.addWidget(line);
							screen.addItem(href, getString(tagData, "cache"), getString(tagData, "addField"));

							break;

						case 1: // soft key, label slot 10
							BaseScreen.softKeyLabels[10] = labelText;
							screen.hasLeftLink = true;

							screen.setSoftKey(href, getString(tagData, "cache"), getString(tagData, "addField"), 1);

							break;

						case 2: // soft key, label slot 11
							screen.hasRightLink = true;
							BaseScreen.softKeyLabels[11] = labelText;

							screen.setSoftKey(href, getString(tagData, "cache"), getString(tagData, "addField"), 2);
					}

					break;
				}

				// Every storage tag lands in settings, and a name ending in _server also replaces
				// HttpRequest.baseUrl for later requests.
				case 3: // storage
					Hashtable storageData = tagData;
					String storageName = getString(storageData, "name");

					if (storageName.endsWith("_server"))
					{
						HttpRequest.baseUrl = getString(storageData, "value");
					}

					// Name and value must both be present because Hashtable.put throws on null.
					context.settings.put(storageData.get("name"), storageData.get("value"));

					break;

				case 4: // done
					context.getMainScreen().newLine();

					break;

				case 5: // image button
				{
					Hashtable imgTag = tagData;
					String imageB64 = getString(imgTag, "value");

					// A non-empty value is base64 image data appended to the shared
					// BaseScreen.images table; a decode failure is printed and the button is still
					// laid out.
					if (imageB64.length() > 0)
					{
						try
						{
							byte[] imageBytes = Base64Decoder.decode(imageB64);
							BaseScreen.images.addElement(Image.createImage(imageBytes, 0, imageBytes.length));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}

					PageScreen screen2 = context.getMainScreen();
					String buttonHref = getString(imgTag, "href");
					boolean hasHref = false;

					if (buttonHref.length() > 0)
					{
						hasHref = true;
					}

					int imageIndex = getInt(imgTag, "id", -1);
					Image image = null;

					// id is 1-based into BaseScreen.images: with 3 images, id 3 picks element 2,
					// while id 0, id 4 or a missing id stores -1 and no image.
					if (BaseScreen.images.size() > 0 && imageIndex > 0 && imageIndex <= BaseScreen.images.size())
					{
						image = (Image) BaseScreen.images.elementAt(imageIndex - 1);
					}
					else
					{
						imageIndex = -1;
					}

					// a button with no image in the table (id -1) takes no room
					int imageWidth = image == null ? 0 : image.getWidth();
					int imageHeight = image == null ? 0 : image.getHeight();

					ImageItem imageItem = new ImageItem(screen2.rowCount, screen2.items.size(), hasHref,
							screen2.entryList.size());

					if (screen2.indent + imageWidth > context.width - 5)
					{
						screen2.newLine();
					}

					// check if the height is greater than the current line height
					if (imageHeight > screen2.lineHeight)
					{
						screen2.lineHeight = imageHeight;
					}

					imageItem.setBounds(screen2.indent, screen2.totalHeight, imageWidth, imageHeight);

					int align = getInt(imgTag, "align", 1);
					int vAlign = getInt(imgTag, "valign", 2);
					imageItem.imageId = imageIndex;
					imageItem.align = align;
					imageItem.valign = vAlign;

					screen2.indent += imageWidth;
					screen2.addWidget(imageItem);

					if (hasHref)
					{
						screen2.addItem(buttonHref, getString(imgTag, "cache"), getString(imgTag, "addField"));
					}

					break;
				}

				// Either code, subCode and msg attributes are given directly, or, when all three
				// are empty, a packed parameter block arrives in value.
				case 7: // result
				{
					Hashtable result = tagData;
					ServerResult serverResult = null;
					int codeType = getInt(result, "id", -1);

					try
					{
						String CODE = getString(result, "code");
						String SUBCODE = getString(result, "subCode");
						String MSG = getString(result, "msg");
						Hashtable paramTable = null;

						if (CODE.length() == 0 && SUBCODE.length() == 0 && MSG.length() == 0)
						{
							// parameters are packed in the value: count, then length-prefixed keys and values
							byte[] valueBytes = getString(result, "value").getBytes("UTF-8");

							// Block layout: a 2-byte count, then per pair a 1-byte key length, key
							// bytes, a 2-byte value length and value bytes, all in UTF-8 bytes;
							// count 1, key length 4, code, value length 1, 0 yields {code=0}.
							int readPos = 0;
							short paramCount = NetConnection.readShort(valueBytes, readPos);
							readPos += 2;

							// A zero count leaves paramTable null, so the getInt call below throws
							// and the catch produces code -1.
							if (paramCount != 0)
							{
								paramTable = new Hashtable(paramCount);

								for (int j = 0; j < paramCount; ++j)
								{
									byte keyLen = valueBytes[readPos];
									++readPos;
									String key = new String(valueBytes, readPos, keyLen, "UTF-8");
									readPos += keyLen;

									short valLen = NetConnection.readShort(valueBytes, readPos);
									readPos += 2;

									String val = new String(valueBytes, readPos, valLen, "UTF-8");
									readPos += valLen;

									paramTable.put(key, val);
								}
							}
						}
						else
						{
							paramTable = new Hashtable(3);
							paramTable.put("code", CODE);
							paramTable.put("subCode", SUBCODE);
							paramTable.put("msg", MSG);
						}

						serverResult = new ServerResult(getInt(paramTable, "code", -1), getInt(paramTable, "subCode", -1),
								getString(paramTable, "msg"));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						// Any decoding or parsing failure still yields code -1, subCode -1 and an
						// empty message, so the id handling below always has a result.
						serverResult = new ServerResult(-1, -1, "");
					}

					// Ids 1 and 2 act on the current screen by code; any other id, including a
					// missing one, cancels the pending request.
					switch (codeType)
					{
						case 1:
						{
							ServerResult authResult = serverResult;

							switch (authResult.code)
							{
								case 1:
									if (context.getScreen().screenMode != 1)
									{
										context.getScreen().onAction(1);
									}

									context.getScreen().onTextInput(serverResult.message);

									break;

								case 2:
									context.openScreen();
									context.getScreen().onTextInput(serverResult.message);

									break;
							}

							break;
						}

						case 2:
						{
							ServerResult dialogResult = serverResult;

							switch (dialogResult.code)
							{
								case 0:
								{
									// _vertifyValue cycles from 0 up to _vCInterval and back: with
									// interval 3 it goes 0, 1, 2, 3, 0. Both settings must hold
									// integer strings, since this parse sits outside the try and
									// would throw out of parseTags.
									String vertifyStr = (String) context.settings.get("_vertifyValue");
									int vertifyVal = Integer.parseInt(vertifyStr);
									int maxVal = Integer.parseInt((String) context.settings.get("_vCInterval"));

									if (vertifyVal == maxVal)
									{
										vertifyVal = 0;
									}
									else
									{
										++vertifyVal;
									}

									context.settings.put("_vertifyValue", String.valueOf(vertifyVal));
									context.getScreen().onBack();

									break;
								}

								case 1: // show the message
									context.getScreen().onTextInput(serverResult.message);
									context.getScreen().onAction(5);

									break;
							}

							break;
						}

						default:
						{
							requestSender.cancel();

							break;
						}
					}

					handleResult(codeType, serverResult);

					break;
				}

				// A text item repeats value across the width less both margins, or, when value is
				// empty, keeps no text and a textHeight of 2.
				case 8: // text item
					Hashtable textItem = tagData;
					PageScreen screen2 = context.getMainScreen();
					String pattern = getString(textItem, "value");
					String href = getString(textItem, "href");
					int margin = getInt(textItem, "space", 0);
					int slotHeight = getInt(textItem, "height", 0);
					int textColor = getInt(textItem, "color", 0xFF000000);
					boolean hasHref = false;

					if (href.length() > 0)
					{
						hasHref = true;
					}

					if (pattern.length() <= 0)
					{
						pattern = null;
					}

					int linkIndex = hasHref ? screen2.items.size() : -1;
					TextItem lineItem = new TextItem(screen2.rowCount, screen2.items.size(), hasHref, linkIndex);

					if (pattern != null)
					{
						lineItem.text = "";
						lineItem.textHeight = BaseScreen.smallFont.getHeight();

						int measuredWidth = BaseScreen.smallFont.stringWidth(pattern);
						// Copies that fit the row: width 176, margin 8 and a pattern 10 wide give
						// (176 - 16) / 10 = 16 copies.
						int repeatCount = (context.width - (margin << 1)) / measuredWidth;

						for (int j = 0; j < repeatCount; ++j)
						{
							lineItem.text = new StringBuffer(String.valueOf(lineItem.text)).append(pattern).toString();
						}

					}
					else
					{
						lineItem.textHeight = 2;
					}

					// x comes from margin rather than indent, and the item spans the full screen
					// width.
					lineItem.x = margin;
					lineItem.width = context.width;
					lineItem.slotHeight = slotHeight;
					lineItem.textColor = textColor;

					lineItem.y = screen2.totalHeight;
					// Pushing indent to width - margin makes a following link or image wrap once
					// its width exceeds margin - 5; with margin 8 anything wider than 3 pixels
					// wraps.
					screen2.indent = context.width - margin;

					if (slotHeight > screen2.lineHeight)
					{
						screen2.lineHeight = slotHeight;
					}

					screen2.addWidget(lineItem);

					if (hasHref)
					{
						screen2.addItem(href, getString(textItem, "cache"), getString(textItem, "addField"));
					}

					break;

				case 9: // space
					Hashtable spaceItem = tagData;
					PageScreen screen3 = context.getMainScreen();
					int spaceDiff = getInt(spaceItem, "pixel", 0);

					// The pixel offset is added before the wrap check, so the row breaks when the
					// offset itself pushes indent past width - 5.
					screen3.indent += spaceDiff;

					if (screen3.indent > context.width - 5)
					{
						screen3.newLine();
					}

					break;

				case 10: // url
				{
					Hashtable urlItem = tagData;
					PageScreen screen4 = context.getMainScreen();

					// Sends at once with the input fields named by addField, stores the item as
					// lastRequest, shows a waiting notice and returns.
					Item urlParams = new Item();
					urlParams.clickable = true;
					urlParams.href = getString(urlItem, "href");

					InputItem[] inputFields = screen4.findEntries(getString(urlItem, "addField"));
					urlParams.setText(getString(urlItem, "cache"));

					screen4.lastRequest = urlParams;
					screen4.connectionStatus.sendRequest(urlParams, inputFields);

					context.getMainScreen().addText("\u6b63\u5728\u8fde\u63a5\u4e2d...\u8bf7\u7a0d\u540e!");

					return;
				}

				case 11: // data
					Hashtable dataItem = tagData;
					// Ids pick the entry type: 7 rank, 8 and 10 friend, 9 recent; other ids add
					// nothing. A present but non-numeric integer field throws
					// NumberFormatException out of parseTags.
					int dataType = getInt(dataItem, "id", -1);

					// parsing the fields
					switch (dataType)
					{
						case 7: // uid, age, dataKey, dataValue, honor, level<integer>, lost, nickName, score, sex, status, win
							RankEntry rankEntry = new RankEntry();
							getString(dataItem, "uid");
							getInt(dataItem, "age", 0);
							getString(dataItem, "dataKey");
							getString(dataItem, "dataValue");
							getInt(dataItem, "honor", 0);
							getInt(dataItem, "level", 0);
							getInt(dataItem, "lost", 0);
							getString(dataItem, "nickName");
							getInt(dataItem, "score", 0);
							getInt(dataItem, "sex", 0);
							getInt(dataItem, "status", 0);
							getInt(dataItem, "win", 0);

							dataEntries.addElement(rankEntry);
							break;

						case 10: // uid, age, dataKey, dataValue, level<integer>, nickName, score, sex

						case 8:  // uid, age, dataKey, dataValue, level<integer>, nickName, score, sex
							FriendEntry frdEntry = new FriendEntry();
							getString(dataItem, "uid");
							getInt(dataItem, "age", 0);
							getString(dataItem, "dataKey");
							getString(dataItem, "dataValue");
							getInt(dataItem, "level", 0);
							getString(dataItem, "nickName");
							getInt(dataItem, "score", 0);
							getInt(dataItem, "sex", 0);

							dataEntries.addElement(frdEntry);

							break;

						case 9: // uid, age, dataKey, dataValue, nickName, score, sex, time<integer>, iType<integer>
							RecentEntry item = new RecentEntry();
							item.uid = getString(dataItem, "uid");
							getInt(dataItem, "age", 0);
							getString(dataItem, "dataKey");
							getString(dataItem, "dataValue");
							getString(dataItem, "nickName");
							getInt(dataItem, "score", 0);
							getInt(dataItem, "sex", 0);
							getInt(dataItem, "time", 0);
							getInt(dataItem, "iType", 0);

							dataEntries.addElement(item);

							break;
					}
			}
		}

	}

	/**
	 * Absent keys come back as an empty string, so callers can test length() without null checks;
	 * stored values must be Strings or the cast throws.
	 */
	public static String getString(Hashtable table, String key)
	{
		String value = (String) table.get(key);

		if (value == null)
		{
			value = "";
		}

		return value;
	}

	/**
	 * Absent or empty values give def; anything else must parse as a decimal int, so "12px" throws
	 * NumberFormatException.
	 */
	public static int getInt(Hashtable table, String key, int def)
	{
		String value = (String) table.get(key);

		if (value == null || value.length() == 0)
		{
			return def;
		}
		else
		{
			return Integer.parseInt(value);
		}
	}

	/**
	 * Renders the whole tag array through the main screen before flagging the reply as answered.
	 */
	public final void showAnswer(Hashtable[] tags)
	{
		context.getMainScreen().showPage(tags);
		answered = true;
	}

	/**
	 * Cancels the pending request, then shows reason with soft keys 5 and 9, or 5 and 4 when there
	 * is no previous page.
	 */
	public final void showFailure(String reason)
	{
		requestSender.cancel();
		// 原因显示在清空的页面上；页面定义的软键链接随之清除
		PageScreen screen = context.getMainScreen();
		screen.clearPage();
		screen.onTextInput(reason);
		screen.setSoftKeys((byte) 5, screen.hasPreviousPage() ? (byte) 9 : (byte) 4);
		answered = true;
	}

	/**
	 * Maps a page number to a relative href; an unlisted number leaves href as Item sets it but
	 * still sends.
	 */
	public final void requestPage(int pageType)
	{
		Item requestItem = new Item();

		switch (pageType)
		{
			case 12:
				requestItem.href = "scoreTop.m";

				break;

			case 10:
				requestItem.href = "index.m";

				break;

			case 17:
				requestItem.href = "loginInput.m";

				break;

			case 16:
				requestItem.href = "profile.m";

				break;

			case 18:
				requestItem.href = "verify.m";

				break;

			case 20:
				requestItem.href = "onlineList.m";

				break;

			case 100:
				requestItem.href = "help.m";

				break;

			case 101:
				requestItem.href = "login.m";

				break;

			case 102:
				requestItem.href = "logout.m";

				break;

			case 1001:
				requestItem.href = "invoke/getUserInfo.m";

				break;

			case 1002:
				requestItem.href = "invoke/getOppUserInfo.m";

				break;

			case 1003:
				requestItem.href = "invoke/getServTime.m";

				break;

			case 1504:
				requestItem.href = "invoke/getFeedInfo.m?_type=0";

				break;

			case 1505:
				requestItem.href = "invoke/getFeedInfo.m?_type=1";

				break;

			case 1506:
				requestItem.href = "invoke/getFeedInfo.m?_type=2";

				break;

			case 1507:
				requestItem.href = "invoke/getFeedInfo.m?_type=3";

				break;

			case 1508:
				requestItem.href = "invoke/getFeedInfo.m?_type=4";

				break;

			case 1509:
				requestItem.href = "invoke/joinChallenge.m";

				break;

			case 1510:
				requestItem.href = "invoke/giveUpChallenge.m";

				break;

			case 2002:
				requestItem.href = "invoke/getRankData.m?_type=2";

				break;

			case 2003:
				requestItem.href = "invoke/getRankData.m?_type=1";

				break;

			case 2005:
				requestItem.href = "invoke/getRankData.m?_type=3";

				break;

			case 2100:
				requestItem.href = "invoke/uploadData.m";

				break;

			case 1:
				requestItem.href = "invoke/pay.m?_type=1";

				break;

			case 2:
				requestItem.href = "invoke/pay.m?_type=2";
		}

		requestItem.params = new Hashtable();
		String username = (String) context.settings.get("_uid");
		String username_pwd = null;

		// Only for page 18: the setting stored under the uid itself is sent, keyed by that uid.
		if (pageType == 18 && username != null && (username_pwd = (String) context.settings.get(username)) != null)
		{
			requestItem.params.put(username, username_pwd);
		}

		final Item item = requestItem;

		String uid = (String) context.settings.get("_uid");
		String sid = (String) context.settings.get("_sid");
		String a8 = (String) context.settings.get("_a8");

		// _uid, _sid and _a8 are always sent, as empty strings when not stored.
		if (uid == null)
		{
			item.params.put("_uid", "");
		}
		else
		{
			item.params.put("_uid", uid);
		}

		if (sid == null)
		{
			item.params.put("_sid", "");
		}
		else
		{
			item.params.put("_sid", sid);
		}

		if (a8 == null)
		{
			item.params.put("_a8", "");
		}
		else
		{
			item.params.put("_a8", a8);
		}
		requestSender.send(requestItem, null);
	}

	/**
	 * Ignores items with an empty href; href must be non-null since length() is called on it.
	 */
	public final void sendRequest(Item selectedItem, InputItem[] inputFields)
	{
		Item item = selectedItem;

		if (item.href.length() == 0)
		{
			return;
		}

		requestSender.send(item, inputFields);
	}

	private void handleResult(int resultId, ServerResult result)
	{
		int i;

		switch (resultId)
		{
			case 8:

			case 10:

				if (dataEntries.size() > 0 && dataEntries.elementAt(dataEntries.size() - 1) instanceof FriendEntry)
				{
					return;
				}

				break;

			case 7:

				if (dataEntries.size() > 0 && dataEntries.elementAt(dataEntries.size() - 1) instanceof RankEntry)
				{
					return;
				}

				break;

			case 9:

				// Rebuilt from scratch on each call, scanning dataEntries oldest first, so the
				// first entry seen for a uid is the one kept.
				recentItems.removeAllElements();

				for (i = 0; dataEntries != null && i < dataEntries.size(); ++i)
				{
					Object element = dataEntries.elementAt(i);

					if (element instanceof RecentEntry)
					{
						RecentEntry recentEntry = (RecentEntry) element;
						int j;

						for (j = 0; j < recentItems.size(); ++j)
						{
							RecentEntry item = (RecentEntry) recentItems.elementAt(j);

							if (recentEntry.uid.equals(item.uid))
							{ // already exist
								break;
							}
						}

						if (j == recentItems.size()) // doesn't exist
						{

							// Caps the cache at 50 by evicting the oldest kept entry: with 51
							// distinct uids, the first is dropped and entries 2 through 51 remain.
							if (recentItems.size() == 50) // the max cache size
							{
								recentItems.removeElementAt(0);
							}

							recentItems.addElement(recentEntry);
						}
					}
				}

				break;

			case 6:

				break;
		}
	}

}
