/*
 * Lets the user either follow the system light/dark setting or pick dark or light by hand. The
 * stored state is two values in localShared: a follow-system flag and a theme mode code (1 dark, 2
 * light, 0 or other values unset). The checkbox listener stores the flag, and setFlowSystem hides
 * or shows the manual choices. The group clicks store the code and apply it through
 * AppUtils.setThemeMode.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import com.mellavel.toothbrush_O1.utils.AppUtils
import views.AutoAdaptiveSizeImageView

class CommSettingColorThemeActivity : NoTitleBarBaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_ac_comm_set_color_mode)
        findViewById<RelativeLayout>(R.id.deep_mode_group).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.light_mode_group).setOnClickListener(this)
        findViewById<CheckBox>(R.id.flow_sys_check).setOnCheckedChangeListener(this)
        val flowSys = localShared.isThemeModeFlowSystem()
        findViewById<CheckBox>(R.id.flow_sys_check).isChecked=flowSys
        setFlowSystem(flowSys)
    }

    private fun setFlowSystem(isFlowSystem:Boolean){
        if (isFlowSystem){
            findViewById<RelativeLayout>(R.id.deep_mode_group).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.light_mode_group).visibility=View.GONE
            findViewById<AutoAdaptiveSizeImageView>(R.id.divider).visibility=View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.deep_mode_group).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.light_mode_group).visibility=View.VISIBLE
            findViewById<AutoAdaptiveSizeImageView>(R.id.divider).visibility=View.VISIBLE
            // stored theme mode: 1 = dark, 2 = light, anything else = not chosen yet
            when(localShared.getThemeMode()){
                1->showThemeMode(true)
                2->showThemeMode(false)
                else->{
                    if(AppUtils.isDarkMode(this)){
                        showThemeMode(true)
                        localShared.setThemeMode(1)
                    }else{
                        showThemeMode(false)
                        localShared.setThemeMode(2)
                    }
                }
            }
        }
    }

    private fun showThemeMode(isDark:Boolean){
        if(isDark){
            findViewById<ImageView>(R.id.deep_mode_check).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.light_mode_check).visibility=View.GONE
        }else{
            findViewById<ImageView>(R.id.deep_mode_check).visibility=View.GONE
            findViewById<ImageView>(R.id.light_mode_check).visibility=View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        // The click is matched by view id, taken from com.mellavel.toothbrush2.R rather than this
        // package's R. Each branch saves the code, moves the check mark and applies the theme.
        when(v?.id){
            com.mellavel.toothbrush2.R.id.deep_mode_group->{
                localShared.setThemeMode(1)
                showThemeMode(true)
                AppUtils.setThemeMode(true)
            }
            com.mellavel.toothbrush2.R.id.light_mode_group->{
                localShared.setThemeMode(2)
                showThemeMode(false)
                AppUtils.setThemeMode(false)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        setFlowSystem(isChecked)
        localShared.setThemeModeFlowSystem(isChecked)
        if(isChecked){
            // Resetting the code to 0 means a later uncheck reaches the else branch of
            // setFlowSystem. For example, if the current mode is light, unchecking stores 2 and
            // marks light.
            localShared.setThemeMode(0)
            AppUtils.setThemeMode(AppUtils.isSystemDarkMode(this))
        }
    }
}
