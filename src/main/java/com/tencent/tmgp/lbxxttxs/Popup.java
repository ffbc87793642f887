/*
 * Activity that shows a notification's title and message, taken from the "title", "message" and
 * "push_num" extras of the launching Intent. The window flags let it appear over the lock screen.
 * Both buttons cancel the notification with id push_num and finish the activity. The game button
 * also starts ZZangGu first.
 */
package com.tencent.tmgp.lbxxttxs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvarel.lbxxttxs.ctcc.R;

public class Popup extends Activity {
	
	String message ="";
	String titleString = "";
	/**
	 * The value 0 is used when the extra is missing, and the buttons then cancel id 0.
	 */
	int push_num= 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        
        //키가들어오면 스크린을 밝히도록한다. 명령추가
        getWindow().addFlags(

        // 화면켜지게
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |

        // 잠금화면 위에 표시
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |

        // 키가락을 품
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        //인텐트를 통해 전달된 값을 가져온다.
        TextView contView = findViewById(R.id.txtContent);
 
        TextView titleView = findViewById(R.id.txtTitle);        
        
        Intent intent = getIntent();
        
        // Missing extras give null, which the text views show as empty text.
        titleString= intent.getStringExtra("title");
        message= intent.getStringExtra("message");
        push_num = intent.getIntExtra("push_num",0);
        
        contView.setText(message);
        titleView.setText(titleString);
        
        // ORs the underline bit into the existing flags, so the other paint flags are kept.
        titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);                
        
        //팝업창 닫기.
        ImageButton close_button  = findViewById(R.id.btn_close);
        ImageButton togame_button  = findViewById(R.id.btn_togame);
        
        // Final so the anonymous click listeners below can capture it.
        final NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        //닫기버튼.
        close_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        //Noti 지워준다.
				nm.cancel(push_num);
				finish();
			}
		});
        
        //이동버튼.
        togame_button.setOnClickListener(new View.OnClickListener() {  
        	
			@Override
			public void onClick(View v) {
		        //Noti 지워준다.
				nm.cancel(push_num);
				// Plain intent without flags; this popup finishes right after starting it, leaving
				// the game screen in front.
				Intent intent = new Intent(Popup.this, ZZangGu.class);
		    	startActivity(intent);
				finish();
			}
		});
      
        
    }

    
}
