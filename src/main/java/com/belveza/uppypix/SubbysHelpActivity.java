/*
 * Shows the fixed help screen for subbys, opened from SubbyActivity, by inflating its layout.
 */
package com.belveza.uppypix;

import android.app.Activity;
import android.os.Bundle;

public class SubbysHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_subbys_help);                
    }
     //onCreate   
}
//SubbysHelpActivity
