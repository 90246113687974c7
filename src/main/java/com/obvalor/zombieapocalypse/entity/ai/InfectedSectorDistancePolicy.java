/*
 * Returns the squared distance from a point to the nearest point of a 32-block cube sector, zero
 * when the point is inside, by clamping each axis gap at zero; e.g. px 40 against sector 0 gives
 * dx 8.
 */
package com.obvalor.zombieapocalypse.entity.ai;

/** Conservative sector lower bound for pooled nearest-player distance sampling. */
public final class InfectedSectorDistancePolicy {
    private InfectedSectorDistancePolicy(){}
    public static double distanceSqr(double px,double py,double pz,int sx,int sy,int sz){
        double minX=sx*32.0,minY=sy*32.0,minZ=sz*32.0,maxX=minX+32.0,maxY=minY+32.0,maxZ=minZ+32.0;
        double dx=Math.max(Math.max(minX-px,px-maxX),0.0), dy=Math.max(Math.max(minY-py,py-maxY),0.0), dz=Math.max(Math.max(minZ-pz,pz-maxZ),0.0);
        return dx*dx+dy*dy+dz*dz;
    }}
