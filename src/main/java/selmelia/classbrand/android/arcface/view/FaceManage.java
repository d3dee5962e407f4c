/*
 * Empties the face library held by the FaceServer singleton and logs how many entries were
 * removed.
 */
package selmelia.classbrand.android.arcface.view;

import android.content.Context;

import selmelia.classbrand.android.arcface.faceserver.FaceServer;
import selmelia.classbrand.android.logger.Logger;

public class FaceManage {

          public static void clearFaces(Context context) {
                    int deleteCount = 0;
                    // The clear is skipped when the library already holds no faces, so the logged
                    // count then stays 0.
                    if (FaceServer.getInstance().getFaceNumber(context) != 0) {
                              deleteCount = FaceServer.getInstance().clearAllFaces(context);
                    }

                    Logger.t(FaceManage.class.getSimpleName()).d("清空人脸库，删除数量: " + deleteCount);
          }

}
