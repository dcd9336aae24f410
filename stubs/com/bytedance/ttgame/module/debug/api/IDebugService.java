// Stand-in for the host's debug module interface: its presence lets the debug preference switch
// the emoticon module into debug mode.
package com.bytedance.ttgame.module.debug.api;

public interface IDebugService {
}
