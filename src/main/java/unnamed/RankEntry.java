package unnamed;

/**
 * 排行榜条目
 */
public final class RankEntry
{
}
