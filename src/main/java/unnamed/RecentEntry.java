/*
 * A recent-contact entry holding only the contact's uid.
 */
package unnamed;

/**
 * 最近联系人条目
 */
public final class RecentEntry
{
	public String uid;
}
