/*
 * Plays a YoYo animation on a view of the hosting Activity and can run a callback once the given
 * duration has passed.
 */
package com.galvotor.taxiquickdriveronline.Action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class SetAnimation {
    Context context;
    public SetAnimation(Context context){
        this.context=context;
    }

    public void animation(Techniques techniques, int id, int time, int loop, boolean do_onFinish, final Finish finish){

        YoYo.with(techniques)
                .duration(time)
                .repeat(loop)
                .playOn(((Activity) context).findViewById(id));

        if(do_onFinish){
            if(finish!=null){
                // The callback is posted after time milliseconds, the length of one run, whatever
                // the loop count; Handler() binds to the calling thread's looper, so call this
                // from the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(finish!=null){
                            finish.finish();
                        }
                    }
                },time);
            }
        }


    }

    public interface Finish{
        void finish();
    }



}
