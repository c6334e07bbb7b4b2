/*
 * Holds one server result, a code, a sub-code and a message, all set by the constructor.
 */
package unnamed;

/**
 * 服务器返回的结果
 */
public final class ServerResult
{
	public int code;

	public int subCode;

	public String message;

	public ServerResult(int code, int subCode, String message)
	{
		this.code = code;
		this.subCode = subCode;
		this.message = message;
	}
}
