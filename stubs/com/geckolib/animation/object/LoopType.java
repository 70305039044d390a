// Stand-in for GeckoLib's LoopType (plain stand-in host, see README): how a clip behaves past its end.
package com.geckolib.animation.object;

public enum LoopType { PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }
