// Stand-in for the skeleton library (com.ethanhua.skeleton), which no registry serves: a loading
// layout shown in place of content; hide() puts the content back.
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void hide();
}
