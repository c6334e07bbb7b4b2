/*
 * Parallel tables for two paid products: entries at the same index belong together, giving the
 * prompt text, amount, billing code, short description, id and two pay codes. Per the texts, index
 * 0 unlocks the remaining levels and index 1 grants an instant revive.
 */
package unnamed;

/**
 * 产品设定
 */
public final class ProductConfig
{
	public static final String messages[] =
	{
		"首款生化危机类动作游戏，特色系统、强大武器体验，爽快QTE虐杀，真实的场景氛围，紧张刺激的剧情节奏，拯救世界掌握在您的手中！开启全部后续关卡，只需信息费4元，需发送1条短信，4元/条(不含通信费)。点击确定开始享受服务，返回则不扣费。",
		"即刻获得重生。只需信息费2元，需发送1条短信，2元/条（不含通信费）。点击确定开始享受服务，返回则不扣费。"
	};

	public static final int[] rewardAmounts = new int[]
	{
		1, 3
	};

	// 计费代码
	public static final String productCodes[] =
	{
		"YX,SP_ID,1,UCODE_1,MT_CODE", "YX,SP_ID,3,UCODE_2,MT_CODE"
	};

	public static final String descriptions[] =
	{
		"首款生化危机类动作游戏，特色系统、强大武器体验，爽快QTE虐杀，真实的场景氛围，紧张刺激的剧情节奏，拯救世界掌握在您的手中！开启全部后续关卡。",
		"即刻获得重生"
	};

	public static final int rewardIds[] =
	{
		4, 2
	};

	public static final String payCodesA[] =
	{
		"01", "02"
	};

	public static final String payCodesB[] =
	{
		"01", "06"
	};

}
