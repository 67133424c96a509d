/**
 * Builds a WinEn window and shows it when run; its volatile flags report back to the launcher.
 */
public class MainThread implements Runnable{
	
	WinEn win;
	public volatile boolean changeLang;
	public volatile boolean ended = false;
	
	
	public MainThread(FacileApp fa){
		changeLang = false;
		win = new WinEn(fa,this);
	}

	@Override
	public void run(){
		win.facileShow();
	}
	
	
}
