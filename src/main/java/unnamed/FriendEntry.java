package unnamed;

/**
 * 好友条目
 */
public final class FriendEntry
{
}
