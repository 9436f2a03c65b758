/*
 * Blocks the calling thread for up to nine one-second sleeps, stopping early once interrupted.
 */
package Runnables;

public class RWait implements Runnable {

    @Override
    public void run(){
        for(int i = 0; i < 9; i++) {
            try {
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }


}
