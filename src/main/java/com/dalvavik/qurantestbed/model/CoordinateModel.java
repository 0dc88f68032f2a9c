/*
 * Holds four float values that the constructor sets together from doubles. Getters and setters
 * then read or replace each one separately, and nothing in the class ties the values to one
 * another.
 */
package com.dalvavik.qurantestbed.model;

public class CoordinateModel {
        private float X1;
        private float X2;
        private float Y1;
        private float Y2;

        /**
         * Each double argument is narrowed to float, so digits beyond float precision are dropped
         * and a value outside float range becomes infinity.
         */
        public CoordinateModel(double x1, double x2, double y1, double y2) {
            X1 = (float)x1;
            X2 = (float)x2;
            Y1 = (float)y1;
            Y2 = (float)y2;
        }

        public float getX1() {
            return X1;
        }

        public void setX1(float x1) {
            X1 = x1;
        }

        public float getX2() {
            return X2;
        }

        public void setX2(float x2) {
            X2 = x2;
        }

        public float getY1() {
            return Y1;
        }

        public void setY1(float y1) {
            Y1 = y1;
        }

        public float getY2() {
            return Y2;
        }

        public void setY2(float y2) {
            Y2 = y2;
        }
    }
