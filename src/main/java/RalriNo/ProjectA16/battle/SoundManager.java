/*
 * Owns the game's audio and its saved progress. Sound effects are loaded once into a SoundPool and
 * looked up by small integer ids, background music runs through a single looping MediaPlayer, and
 * the static enabled flag controls effect playback, music resume and music pause. Scores,
 * purchases, daily reward dates, stars, unlocked levels, trophies and flags are read from and
 * written to the private SharedPreferences file RMSALWAYS under matching keys, so loadData and
 * saveData have to change together. loadSounds has to run before playSound, and playMusic before
 * resumeMusic or pauseMusic can have any effect.
 */
package RalriNo.ProjectA16.battle;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

import RalriNo.ProjectA16.YD_BWRM.R;

public final class SoundManager
{
	/**
	 * Static, so it is shared by every instance and read directly by the render thread's sound
	 * screen.
	 */
	public static boolean enabled = true;
	
	SharedPreferences prefs;
	/**
	 * Set to 1 by playMusic and to 0 by releaseMusic; nothing else here changes it.
	 */
	public byte state;
    /**
     * Kept in a field, but a fresh editor is created on every saveData call.
     */
    SharedPreferences.Editor editor;
    //背景
    public  MediaPlayer musicPlayer;

    //效果
    public SoundPool soundPool;
    /**
     * Raw map from sound id (1 to 58) to the sample id returned by SoundPool.load; the keys are
     * autoboxed Integers.
     */
    HashMap soundIds;

    public SoundManager()
    {
    	// The prefs are opened in the constructor, so _Project.context must already be set when a
    	// SoundManager is built.
    	prefs = _Project.context.getSharedPreferences("RMSALWAYS", Context.MODE_PRIVATE);
    }

	/**
	 * The null check means a second call does nothing and the ids stay the same. SoundPool.load
	 * works asynchronously, so a sound played before its sample has finished loading may not be
	 * heard.
	 */
	public final void loadSounds()
	{
		if (soundPool == null)
		{
			soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			soundIds = new HashMap();
			soundIds.put(1, soundPool.load(_Project.context, R.raw.kaishi, 1));
			soundIds.put(2, soundPool.load(_Project.context, R.raw.dazhonganniu, 1));
			soundIds.put(3, soundPool.load(_Project.context, R.raw.mofabang, 1));
			soundIds.put(4,soundPool.load(_Project.context, R.raw.effcet_ui_xiaohaotili, -1));
			soundIds.put(5,soundPool.load(_Project.context, R.raw.effcet_vo_chonga, 1));
			soundIds.put(6,soundPool.load(_Project.context, R.raw.go, 1));
			soundIds.put(7,soundPool.load(_Project.context, R.raw.daojishi, 1));
			soundIds.put(8,soundPool.load(_Project.context, R.raw.beichi, 1));
			soundIds.put(9,soundPool.load(_Project.context, R.raw.dianjijinbi, 1));
			soundIds.put(10,soundPool.load(_Project.context, R.raw.towerselect, 1));
			soundIds.put(11,soundPool.load(_Project.context, R.raw.towerdeselect, 1));
			soundIds.put(12,soundPool.load(_Project.context, R.raw.towerbulid, 1));
			soundIds.put(13,soundPool.load(_Project.context, R.raw.selectfault, 1));
			soundIds.put(14,soundPool.load(_Project.context, R.raw.effcet_sfx_yujing, 1));
			soundIds.put(15,soundPool.load(_Project.context, R.raw.towerupdata, 1));
			soundIds.put(16,soundPool.load(_Project.context, R.raw.win, 1));
			soundIds.put(17,soundPool.load(_Project.context, R.raw.lose, 1));
			soundIds.put(18,soundPool.load(_Project.context, R.raw.mc, 1));
			soundIds.put(19,soundPool.load(_Project.context, R.raw.ui_unlock, 1));
			soundIds.put(20,soundPool.load(_Project.context, R.raw.bottle, 1));
			soundIds.put(21,soundPool.load(_Project.context, R.raw.shit, 1));
			soundIds.put(22,soundPool.load(_Project.context, R.raw.fan, 1));
			soundIds.put(23,soundPool.load(_Project.context, R.raw.star, -1));
			soundIds.put(24,soundPool.load(_Project.context, R.raw.snow, 1));
			soundIds.put(25,soundPool.load(_Project.context, R.raw.mushroom, 1));
			soundIds.put(26,soundPool.load(_Project.context, R.raw.effcet_sfx_genzongdandakai, 1));
			soundIds.put(27,soundPool.load(_Project.context, R.raw.arrow, 1));
			soundIds.put(28,soundPool.load(_Project.context, R.raw.plane, 1));
			soundIds.put(29,soundPool.load(_Project.context, R.raw.sound_enemypuffdead, 1));
			soundIds.put(30,soundPool.load(_Project.context, R.raw.dianji, 1));
			soundIds.put(31,soundPool.load(_Project.context, R.raw.firebottle, 1));
			
			// Ids 32 to 56 map in order to d01 through d25, so each id is 31 plus the file's
			// number.
			soundIds.put(32,soundPool.load(_Project.context, R.raw.d01, 1));
			soundIds.put(33,soundPool.load(_Project.context, R.raw.d02, 1));
			soundIds.put(34,soundPool.load(_Project.context, R.raw.d03, 1));
			soundIds.put(35,soundPool.load(_Project.context, R.raw.d04, -1));
			soundIds.put(36,soundPool.load(_Project.context, R.raw.d05, 1));
			soundIds.put(37,soundPool.load(_Project.context, R.raw.d06, 1));
			soundIds.put(38,soundPool.load(_Project.context, R.raw.d07, 1));
			soundIds.put(39,soundPool.load(_Project.context, R.raw.d08, 1));
			soundIds.put(40,soundPool.load(_Project.context, R.raw.d09, 1));
			soundIds.put(41,soundPool.load(_Project.context, R.raw.d10, 1));
			soundIds.put(42,soundPool.load(_Project.context, R.raw.d11, 1));
			soundIds.put(43,soundPool.load(_Project.context, R.raw.d12, 1));
			soundIds.put(44,soundPool.load(_Project.context, R.raw.d13, 1));
			soundIds.put(45,soundPool.load(_Project.context, R.raw.d14, 1));
			soundIds.put(46,soundPool.load(_Project.context, R.raw.d15, 1));
			soundIds.put(47,soundPool.load(_Project.context, R.raw.d16, 1));
			soundIds.put(48,soundPool.load(_Project.context, R.raw.d17, 1));
			soundIds.put(49,soundPool.load(_Project.context, R.raw.d18, 1));
			soundIds.put(50,soundPool.load(_Project.context, R.raw.d19, 1));
			soundIds.put(51,soundPool.load(_Project.context, R.raw.d20, 1));
			soundIds.put(52,soundPool.load(_Project.context, R.raw.d21, 1));
			soundIds.put(53,soundPool.load(_Project.context, R.raw.d22, 1));
			soundIds.put(54,soundPool.load(_Project.context, R.raw.d23, -1));
			soundIds.put(55,soundPool.load(_Project.context, R.raw.d24, 1));
			soundIds.put(56,soundPool.load(_Project.context, R.raw.d25, 1));
			
			// Ids 57 and 58 come after the numbered set.
			soundIds.put(57,soundPool.load(_Project.context, R.raw.carbuild, 1));
			soundIds.put(58,soundPool.load(_Project.context, R.raw.clip, 1));
		}
	}

	/**
	 * Does nothing while enabled is false; the playback volume follows the system music stream
	 * volume.
	 */
	public final void playSound( int soundId)
    {
        if(enabled)
        {
            // 9 of 15 gives a volume of 0.6 on both channels.
            float volume;
            int priority = 1;//优先级
            int loop     = 0;//0代表不循环

            // 获取AudioManager引用
            AudioManager audioManager = (AudioManager) _Project.instance.getSystemService(Context.AUDIO_SERVICE); 
            // 获取当前音量
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // 获取系统最大音量
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // 左右声道
            volume = currentVolume/maxVolume;
            
            // soundId must be one of the keys put by loadSounds: a missing key gives null, and
            // unboxing it throws NullPointerException.
            soundPool.play((Integer) soundIds.get(soundId), volume, volume,
            		priority, loop, 1.0f);
        }
    }

    //循环播放背景音乐
    public final void playMusic(int resId)
    {
    	// state becomes 1 even if creating the player fails below.
    	state = 1;

            try
            {
            	// Only the first call creates a player; later calls keep the existing one, even
            	// with a different resId, until releaseMusic clears it. Nothing here starts
            	// playback, which is left to resumeMusic.
            	if(musicPlayer == null)
                {
            		// A null result makes setLooping throw, and the catch reports it.
            		musicPlayer= MediaPlayer.create(_Project.context, resId);
            	    musicPlayer.setLooping(true);
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Does nothing until playMusic has created a player, or while enabled is false.
     */
    public final void resumeMusic()
    {
        // 继续播放音乐文件
        if(enabled&&musicPlayer != null)
        	musicPlayer.start();
    }

    /**
     * Only a state2 of 1 pauses the music; any other value does nothing.
     */
    public final void pauseMusic(
    		byte state2)
    {
        // 暂停播放音乐文件
    	
        switch(state2)
        {
        case 1:
        	try
            {
        		if(enabled)
        		{
        			if(musicPlayer != null)
        			musicPlayer.pause();
        		}
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Only dataType 1 loads anything. Each field falls back to 0 or false when its key is absent,
     * and the arrays are filled to p's own lengths, so p's arrays must already exist, with at
     * least five score slots.
     */
    public final void loadData(
    byte dataType,
    GameContext p)
    {
        switch(dataType)
        {
        case 1:
        	 //分数
             for(int i=0;i<5;i++)
         		p.scores[i] = prefs.getInt("score"+i,0);
             
             //购买物品
        	 p.wandItems = prefs.getInt("商品魔棒", 0);
        	 p.screenKillItems = prefs.getInt("商品全屏杀", 0);
        	 p.randomTowerItems = prefs.getInt("商品随机建塔", 0);
        	 p.coinItems = prefs.getInt("商品金币", 0);
        	 p.maxLevelItems = prefs.getInt("商品升满级", 0);
        	 p.healItems = prefs.getInt("商品加血", 0);
        	 
        	 //每日资源
        	 p.recordYear = prefs.getInt("记录年", 0);
        	 p.recordMonth = prefs.getInt("记录月", 0);
        	 p.recordDay = prefs.getInt("记录日", 0);
        	 p.rewardDays = prefs.getInt("奖励领取天数", 0);
        	 
        	 //单关的属性
        	for(int i=0;i<p.stars.length;i++)
        		p.stars[i] = prefs.getInt("星星个数"+i,0);
        	 
 		   // Level 0 defaults to unlocked when no value is saved, while every other level defaults
 		   // to locked.
 		   for(int i=0;i<p.levelUnlocked.length;i++)
 		   {
 			  if(i==0)
 		          p.levelUnlocked[i] = prefs.getBoolean("小关卡"+i,true);//故意设为true的
 			  else
 		          p.levelUnlocked[i] = prefs.getBoolean("小关卡"+i,false);
 		   }
 		   
 		   
 		   for(int i=0;i<p.levelTrophies.length;i++)
 	          p.levelTrophies[i] = prefs.getBoolean("小关卡奖杯"+i,false);
 		   
 		   //其他特殊
 		   p.paid = prefs.getBoolean("已付费",false);
 		   p.handChecked = prefs.getBoolean("手判断",false);
 		   p.cleared = prefs.getBoolean("已通关",false);
 		   p.summonPower = prefs.getBoolean("召唤灵力",false);
 		   p.moreIsBetter = prefs.getBoolean("多多益善",false);
 		   
             break;
        }
	}

    /**
     * Writes every field that loadData reads, under the same keys, in a single commit.
     */
    public final void saveData(
     GameContext p)
    {
    	//分数
    	editor = prefs.edit();
    	// Exactly five scores are written, matching the five that are read back.
    	for(int i=0;i<5;i++)
    		editor.putInt("score"+i,p.scores[i]);

    	//购买物品
    	editor.putInt("商品魔棒", p.wandItems);
    	editor.putInt("商品全屏杀", p.screenKillItems);
    	editor.putInt("商品随机建塔", p.randomTowerItems);
    	editor.putInt("商品金币", p.coinItems);
    	editor.putInt("商品升满级", p.maxLevelItems);
    	editor.putInt("商品加血", p.healItems);
    	
    	//每日资源
    	editor.putInt("记录年", p.recordYear);
    	editor.putInt("记录月", p.recordMonth);
    	editor.putInt("记录日", p.recordDay);
    	editor.putInt("奖励领取天数", p.rewardDays);
    	
    	//单关的属性
    	for(int i=0;i<p.stars.length;i++)
    		editor.putInt("星星个数"+i,p.stars[i]);

		   // Each array's length decides how many keys are written, so shrinking an array leaves
		   // its higher-index keys in the file.
		   for(int i=0;i<p.levelUnlocked.length;i++)
			   editor.putBoolean("小关卡"+i,p.levelUnlocked[i]);

		   for(int i=0;i<p.levelTrophies.length;i++)
			   editor.putBoolean("小关卡奖杯"+i,p.levelTrophies[i]);
		   
		  //其他特殊
		   editor.putBoolean("已付费",p.paid);
		   editor.putBoolean("手判断",p.handChecked);
		   editor.putBoolean("已通关",p.cleared);
		   editor.putBoolean("召唤灵力",p.summonPower);
		   editor.putBoolean("多多益善",p.moreIsBetter);

        	//同步提交，勿异步提交
            editor.commit();
  	}

    /**
     * Clearing the player lets the next playMusic call create a new one; state goes back to 0.
     */
    public final void releaseMusic()
    {
	    if(musicPlayer != null)
	    {
	    	
		musicPlayer.release();
	        musicPlayer = null;
	    }
        state = 0;
    }
}
