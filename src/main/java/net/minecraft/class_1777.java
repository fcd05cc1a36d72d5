/*
 * Subclasses class_1792 with two use paths. method_7884 acts on a clicked block: on the server, a
 * class_2246.field_10398 block whose class_2333.field_10958 property is false gets that property
 * set, one item is consumed, and a matching class_2333 pattern triggers a 3x3 fill. The EndLogic
 * handler runs before any of this, and its cancellation returns field_5811. method_7836 handles
 * other use: unless the raycast hits a field_10398 block, the server searches for a
 * class_7045.field_37040 structure and launches a class_1672 entity toward it.
 */
package net.minecraft;

import org.spongepowered.asm.mixin.Debug;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.teamvoided.endnuhuh.EndLogic;

@Debug(export = true)
public class class_1777 extends class_1792 {
   public class_1777(class_1792.class_1793 settings) {
      super(settings);
   }

   public class_1269 method_7884(class_1838 context) {
      class_1937 world = context.method_8045();
      class_2338 pos = context.method_8037();
      class_2680 state = world.method_8320(pos);
      // Any other block, or one whose property is already true, falls through to field_5811.
      if (state.method_27852(class_2246.field_10398) && !state.method_11654(class_2333.field_10958)) {
         // The client returns field_5812 without touching state, so changes here happen only on
         // the server.
         if (world.field_9236) {
            return class_1269.field_5812;
         } else {
             // Merged mixin injection: may cancel filling the portal frame
             CallbackInfoReturnable<class_1269> callbackInfo = new CallbackInfoReturnable<class_1269>("method_7884", true);
             // Runs before any state change, so a cancel leaves the block and stack unchanged.
             handler$bfc000$endnuhuh$disablePortal(context, callbackInfo);
             if (callbackInfo.isCancelled()) {
               return callbackInfo.getReturnValue();
             } else {
            class_2680 newState = state.method_11657(class_2333.field_10958, true);
            class_2248.method_9582(state, newState, world, pos);
            world.method_8652(pos, newState, 2);
            world.method_8455(pos, class_2246.field_10398);
            // Removes exactly one item from the used stack.
            context.method_8041().method_7934(1);
            world.method_20290(1503, pos, 0);
            class_2700.class_2702 portalMatch = class_2333.method_10054().method_11708(world, pos);
            if (portalMatch != null) {
               // The origin is the match position shifted by (-3,0,-3); a match at (10,64,10)
               // gives (7,64,7), and the loops fill x and z from 7 to 9 at y 64.
               class_2338 origin = portalMatch.method_11715().method_10069(-3, 0, -3);

               for(int dx = 0; dx < 3; ++dx) {
                  for(int dz = 0; dz < 3; ++dz) {
                     world.method_8652(origin.method_10069(dx, 0, dz), class_2246.field_10027.method_9564(), 2);
                  }
               }

               // Placed at origin plus (1,0,1), the centre of the filled square.
               world.method_8474(1038, origin.method_10069(1, 0, 1), 0);
            }

            return class_1269.field_21466;
             }
         }
      } else {
         return class_1269.field_5811;
      }
   }

   public int method_7881(class_1799 stack, class_1309 user) {
      // Always 0, whatever the stack or user.
      return 0;
   }

   public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
      class_1799 stack = user.method_5998(hand);
      class_3965 hitResult = method_7872(world, user, class_3959.class_242.field_1348);
      // Aiming at a field_10398 block returns method_22430 and does nothing else.
      if (hitResult.method_17783() == class_239.class_240.field_1332 && world.method_8320(hitResult.method_17777()).method_27852(class_2246.field_10398)) {
         return class_1271.method_22430(stack);
      } else {
         user.method_6019(hand);
         // On a non-class_3218 world, or when the search with argument 100 finds nothing,
         // method_22428 is returned with the stack untouched.
         if (world instanceof class_3218 serverWorld) {
             class_2338 structurePos = serverWorld.method_8487(class_7045.field_37040, user.method_24515(), 100, false);
            if (structurePos != null) {
               class_1672 eyeEntity = new class_1672(world, user.method_23317(), user.method_23323(0.5), user.method_23321());
               eyeEntity.method_16933(stack);
               eyeEntity.method_7478(structurePos);
               world.method_32888(class_5712.field_28161, eyeEntity.method_19538(), class_5712.class_7397.method_43285(user));
               world.method_8649(eyeEntity);
               if (user instanceof class_3222 serverPlayer) {
                  // The criterion gets the found structure position only for class_3222 users.
                  class_174.field_1186.method_9157(serverPlayer, structurePos);
               }

               float pitch = class_3532.method_16439(world.field_9229.method_43057(), 0.33F, 0.5F);
               world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_15155, class_3419.field_15254, 1.0F, pitch);
               stack.method_57008(1, user);
               user.method_7259(class_3468.field_15372.method_14956(this));
               user.method_23667(hand, true);
               return class_1271.method_22427(stack);
            }
         }

         return class_1271.method_22428(stack);
      }
   }

      /**
       * When EndLogic.tryDisablePortal is true it stores field_5811, and setReturnValue on a
       * cancellable callback also marks it cancelled.
       */
      private void handler$bfc000$endnuhuh$disablePortal(class_1838 context, CallbackInfoReturnable<class_1269> cir) {
                  if (EndLogic.tryDisablePortal(context)) {
               cir.setReturnValue(class_1269.field_5811);
         }
      }

}
