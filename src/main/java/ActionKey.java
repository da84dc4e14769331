/**キーの状態を表す.
 */
public class ActionKey {
	// モード 0:押している間ずっと押下 1:最初の押下のみ(離して押し直すまで報告しない)
	private int mode;
	private boolean held = false;	//押されているか
	/**
	 * Set only when a press follows a release, so key repeat while held adds no new press.
	 */
	private boolean fresh = false;	//まだ報告していない押下があるか

	public ActionKey() {
		this(0);
	}

	public ActionKey(int mode) {
		this.mode = mode;
	}

	public synchronized void press() {
		if (!held)
			fresh = true;
		held = true;
	}

	public synchronized void release() {
		held = false;
	}

	/**押されているかを返す.
	 * @return mode 0は押している間(短い押下も一度は)true、mode 1は一回の押下につき一度だけtrue
	 */
	public synchronized boolean isPressed() {
		boolean pressed = (mode == 1) ? fresh : (held || fresh);
		// Cleared on each read, so a tap that is released before the next poll is still reported
		// once.
		fresh = false;
		return pressed;
	}
}
